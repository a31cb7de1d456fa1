/*
 * Mutable bean holding the settings for one cache key: a parent cache key, map and SQL ids, two
 * TTLs, enable and on/off flags, a refresh flag, and a map of eviction values. MetaDataRepository
 * stores loaded instances under their parentCacheKey. Its reflective accessors find properties by
 * field name through these get, is and set methods, so a renamed accessor breaks those lookups.
 */
package com.dalsalix.agent.meta;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Meta 데이터 Bean
 *
 */

public class MetaData {

	private String parentCacheKey;
	private String mapId;
	private String sqlId;
	/**
	 * Both TTLs start at 0 until they are set.
	 */
	private long pcTtl = 0L;
	private long scTtl = 0L;
	
	/**
	 * Each instance gets its own map; setEvictionValueMap adds one entry, replacing the value of
	 * an existing key, and never swaps the map itself.
	 */
	private Map<String, String> evictionValueMap = new HashMap<String, String>();

	public void setEvictionValueMap(String key, String value) {
		evictionValueMap.put(key, value);
	}

	/**
	 * Returns the live map, so changes a caller makes are seen by the bean.
	 */
	public Map<String, String> getEvictionValueMap() {
		return evictionValueMap;
	}

	/**
	 * The four cache flags default to true, while cacheRefreshOnOff defaults to false.
	 */
	private boolean  sqlPrimaryCacheEnable  = true ;
	private boolean  sqlSecondaryCacheEnable= true;
	
	private boolean  realTimeFirstCacheOnOff = true;
	private boolean  realTimeSecondaryCacheOnOff = true;
	
	/*
	 * 캐쉬 별도 리프레쉬 실행 유무
	 */
	private boolean cacheRefreshOnOff = false;
	
	public boolean isCacheRefreshOnOff() {
		return cacheRefreshOnOff;
	}

	public void setCacheRefreshOnOff(boolean cacheRefreshOnOff) {
		this.cacheRefreshOnOff = cacheRefreshOnOff;
	}
	
	public boolean isRealTimeFirstCacheOnOff() {
		return realTimeFirstCacheOnOff;
	}

	public void setRealTimeFirstCacheOnOff(boolean realTimeFirstCacheOnOff) {
		this.realTimeFirstCacheOnOff = realTimeFirstCacheOnOff;
	}

	public boolean isRealTimeSecondaryCacheOnOff() {
		return realTimeSecondaryCacheOnOff;
	}

	public void setRealTimeSecondaryCacheOnOff(boolean realTimeSecondaryCacheOnOff) {
		this.realTimeSecondaryCacheOnOff = realTimeSecondaryCacheOnOff;
	}

	public boolean isSqlPrimaryCacheEnable() {
		return sqlPrimaryCacheEnable;
	}

	public void setSqlPrimaryCacheEnable(boolean sqlPrimaryCacheEnable) {
		this.sqlPrimaryCacheEnable = sqlPrimaryCacheEnable;
	}

	public boolean isSqlSecondaryCacheEnable() {
		return sqlSecondaryCacheEnable;
	}

	public void setSqlSecondaryCacheEnable(boolean sqlSecondaryCacheEnable) {
		this.sqlSecondaryCacheEnable = sqlSecondaryCacheEnable;
	}

	public String getParentCacheKey() {
		return parentCacheKey;
	}
	public void setParentCacheKey(String parentCacheKey) {
		this.parentCacheKey = parentCacheKey;
	}
	public String getMapId() {
		return mapId;
	}
	public void setMapId(String mapId) {
		this.mapId = mapId;
	}
	public String getSqlId() {
		return sqlId;
	}
	public void setSqlId(String sqlId) {
		this.sqlId = sqlId;
	}
	public long getPcTtl() {
		return pcTtl;
	}
	/**
	 * setFieldValue looks up a setter by the getter's return type, so this parameter must stay
	 * long to match getPcTtl.
	 */
	public void setPcTtl(long pcTtl) {
		this.pcTtl = pcTtl;
	}
	public long getScTtl() {
		return scTtl;
	}
	public void setScTtl(long scTtl) {
		this.scTtl = scTtl;
	}
	
}
