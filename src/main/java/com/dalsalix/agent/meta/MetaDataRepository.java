/*
 * Singleton that maps keys to MetaData in a HashMap, with every map access inside a synchronized
 * method. load builds a file path from Config, reads the file line by line, parses each line other
 * than NODATA with CashUtil, and stores the result under its parent cache key through Meta.data.
 * The deprecated accessors read a single property, or copy it from another bean, by field name
 * through reflection. The two cache-use checks compare a configured value with "Y".
 */
package com.dalsalix.agent.meta;

import com.dalsalix.agent.common.Config;
import com.dalsalix.agent.exception.MetaDataException;
import com.dalsalix.agent.util.CashUtil;
import com.dalsalix.agent.util.FileUtil;
import com.dalsalix.agent.util.TextUtil;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.ConfigurationException;

/**
 * MetaData를 key별로 보관하는 Repository
 *
 */

public class MetaDataRepository implements MetaMgr, MetaLoader {

	/**
	 * Created eagerly when the class initialises, so getInstance returns it without locking.
	 */
	private static MetaDataRepository repository = new MetaDataRepository();
	/**
	 * Every access to the map is synchronized on the repository instance.
	 */
	private Map<String, MetaData> map = new HashMap<String, MetaData>();

	private MetaDataRepository() {
		
	}

	public static MetaDataRepository getInstance() {
		if (repository == null) {
			throw new MetaDataException("MetaDataRepository is null");
		}
		return repository;
	}
	
	public void reload(MetaData[] beans) {

	}
	
	public void reload(MetaData bean) {

	}
	
	public void load(MetaData[] beans) {
	}

	public void load(MetaData bean) {
	}

	
	/**
	 *  설정된 metadata 파일에서 데이터를 로딩함.
	 */
	public void load() {
		
		String metaDataFile = null;
		
		try {
			// Substitutes the {hyperspace.home} and {agent.name} placeholders in the configured
			// path. Any exception is printed and leaves the path null, and the check below then
			// returns.
			metaDataFile = TextUtil.replaceString(TextUtil.replaceString(Config.getString("agent.cache.metadata.write.file.path", ""), "\\{hyperspace.home\\}", Config.getHyperspacheHome()), "\\{agent.name\\}", Config.getString("agent.name"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// An unset path, which defaults to "", or a missing file returns without touching the map.
		if(TextUtil.isEmpty(metaDataFile) || FileUtil.isExists(metaDataFile) == false) {
			return;
		}
    	
		List<String> metaList = FileUtil.readLine(metaDataFile);
		
		for(String strMetaData : metaList) {
			
			MetaData md = null;
			
			try {
				
				// NODATA lines are skipped. A repeated parent key overwrites the earlier entry, so
				// the last line wins. Entries go through Meta.data, which a Meta constructor sets,
				// and each line's failure is printed before moving on.
				if(!strMetaData.equals("NODATA")) {
					md = CashUtil.parseMetadata(strMetaData);
					Meta.data.setMetaData(md.getParentCacheKey(), md);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * key에 해당하는 MetaData를 조회함.
	 * @param key 키
	 */
	public synchronized MetaData getMetaData(String key) throws MetaDataException {
		// Returns null for an absent key rather than throwing.
		return map.get(key); 
	}

	@Deprecated
	@SuppressWarnings("unchecked")
	public synchronized Object getFieldValue(String key, String fieldName) throws MetaDataException{
		
		Object resultValue = null;
		// Reads a property through its getter, get or, for a boolean, is. Reflection failures are
		// printed and yield null.
		MetaData md = map.get(key); 
		
		if( fieldName == null) {
			throw new MetaDataException("필드 명을 입력해 주세요.");
		}
		
		if ( md == null ) {
			throw new MetaDataException("필드 데이터가 존재하지 않습니다.");
		}

		Class<? extends MetaData> clz = md.getClass();
		Method method = null;
		try {
			// For an empty name, firstChar is "" and the lookup tries methods named get and is;
			// MetaData has neither, so the error is printed and null is returned.
			String firstChar = !"".equals(fieldName) ? fieldName.substring(0,1) : fieldName; 
			// Example: "pcTtl" becomes "getPcTtl"; only the first letter is capitalised.
			method = getter(clz, firstChar.toUpperCase().concat(fieldName.substring(firstChar.length())));
			resultValue = method.invoke(md, null);
			
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (java.lang.SecurityException se) {
			se.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return resultValue;
	}
	
	/**
	 * property 의 getter: get 으로 시작하는 것, 없으면 boolean 의 is 로 시작하는 것.
	 */
	private static Method getter(Class<?> clz, String property) throws NoSuchMethodException {
		try {
			// getMethod finds public methods only. Example: "sqlPrimaryCacheEnable" fails on
			// getSqlPrimaryCacheEnable and falls back to isSqlPrimaryCacheEnable.
			return clz.getMethod("get".concat(property));
		} catch (NoSuchMethodException e) {
			return clz.getMethod("is".concat(property));
		}
	}

	@Deprecated
	public String getFieldString(String key, String fieldName) throws MetaDataException{
		// A null result stays null through this String cast.
		return (String) getFieldValue(key, fieldName);
	}

	@Deprecated
	public long getFieldLong(String key, String fieldName) throws MetaDataException{
		// Casting the Object to long unboxes a Long, so a null result throws NullPointerException
		// and any other type throws ClassCastException.
		return (long) getFieldValue(key, fieldName);
	}

	@Deprecated
	public boolean getFieldBoolean(String key, String fieldName) throws MetaDataException{
		// Same unboxing as getFieldLong: a null result throws NullPointerException.
		return (boolean) getFieldValue(key, fieldName);
	}
	
	
	/**
	 * key에 MetaData를 저장함.
	 */
	public synchronized void setMetaData(String key, MetaData metadata) throws MetaDataException {
		
		if(key == null) {
			throw new MetaDataException("key 명이 입력되어 있지 않습니다.");
		}
		
		if(metadata == null) {
			throw new MetaDataException("Metadata 값이 존재 하지 않습니다.");
		}
		
		// Replaces any entry already stored under the key.
		map.put(key, metadata);
	}
	
	/**
	 * Removing an absent key does nothing; only a null key throws.
	 */
	public synchronized void removeMetaData(String key) {
		
		if(key == null) {
			throw new MetaDataException("key 명이 입력되어 있지 않습니다.");
		}
		
		map.remove(key);
	}

	/**
	 * MetaData의 필드명에 해당하는 메소드를 찾아 필드값을 셋팅함.
	 * @param key 키
	 * @param fieldName 변경될 field name
	 * @param metadata MetaData 객체
	 */
	@Deprecated
	@SuppressWarnings("unchecked")
	public synchronized void setFieldValue(String key, String fieldName, MetaData metadata) throws MetaDataException {
		
		// When the key is absent, the whole given bean is stored, not just the named field.
		MetaData md = map.get(key); 

		if( fieldName == null) {
			throw new MetaDataException("필드 명을 입력해 주세요.");
		}

		try {
			// A null metadata throws NullPointerException here, which none of the catch clauses
			// handle.
			Class metaClz = metadata.getClass();
			
			if ( md != null ) {
				Class clz = md.getClass();
		    	 
				String firstChar = !"".equals(fieldName) ? fieldName.substring(0,1) : fieldName; 
				// The field's value is copied from the given bean into the stored one.
				String property = firstChar.toUpperCase().concat(fieldName.substring(firstChar.length()));
				Method metaMethod = getter(metaClz, property);
				Object fieldValue = metaMethod.invoke(metadata, null);
		       	
				// getDeclaredMethod searches only the stored bean's exact class. Example: "pcTtl"
				// reads getPcTtl, which returns long, and so looks for setPcTtl(long).
				Method method = clz.getDeclaredMethod("set".concat(property), metaMethod.getReturnType()) ;
				method.invoke(md, fieldValue);
	
				map.put(key, md );
			}
			
			else {
				map.put(key, metadata );
			}
	        
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (java.lang.SecurityException se) {
			se.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return;
	}
	
	/**
	 * Primary Cache 사용 유무를 리턴함.
	 */
	public boolean isPrimaryCahceUse() {
		boolean result = false;
		
		try {
			// Matches "Y" exactly and case-sensitively. Any other value or a failure yields false.
			// The caught ConfigurationException is the javax.naming class per the import, not the
			// agent's own.
			result = "Y".equals(CashUtil.getDefaultTtlUse("cache.primary.use"));
		} catch (ConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Secondary Cache 사용 유무를 리턴함.
	 */
	public boolean isSecondaryCahceUse() {
		boolean result = false;
		
		try {
			// Same exact "Y" match as isPrimaryCahceUse, read from cache.secondary.use.
			result = "Y".equals(CashUtil.getDefaultTtlUse("cache.secondary.use"));
		} catch (ConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}
}
