/*
 * Records SQL-call details for a caching agent. The two catchCache variants take either an
 * iBatis-style mapping list or a MyBatis bound SQL object. Each makes sure a MetaData entry with
 * primary and secondary TTLs exists for the mapper's parent cache key, builds a name=value&...
 * query string from the bound parameters and leaves its results in the HyperSpaceContext
 * singleton. The evictionValue methods match column names against the configured eviction-value
 * map and hand matching values to the EvictionValue singleton in slot 1, 2 or 3. On a master agent
 * only, the getCacheApplyNamespaceList methods append new mapper namespaces to a configured file,
 * using the shared hash set CachedSqlMapNameSpace, which putCacheFromFile can refill from that
 * file, to skip namespaces already recorded.
 */
package com.dalsalix.agent.tracking;

import com.dalsalix.agent.common.Config;
import com.dalsalix.agent.common.Const;
import com.dalsalix.agent.common.DataContext;
import com.dalsalix.agent.common.EvictionValue;
import com.dalsalix.agent.common.HyperSpaceContext;
import com.dalsalix.agent.exception.HyperSpaceException;
import com.dalsalix.agent.meta.Meta;
import com.dalsalix.agent.meta.MetaData;
import com.dalsalix.agent.util.CashUtil;
import com.dalsalix.agent.util.FileUtil;
import com.dalsalix.agent.util.TextUtil;
import com.dalsalix.common.util.EtcUtill;
import com.dalsalix.common.util.HashUtil;
import com.dalsalix.common.util.structure.IntLinkedSet;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * SQL-Statement 관련 트랙킹
 */
public class SqlTracking {
	/**
	 * Holds hashes from HashUtil.hash of namespaces already written to the namespace file, shared
	 * by both getCacheApplyNamespaceList variants and putCacheFromFile. A namespace whose hash is
	 * present is not appended again, so two namespaces with equal hashes are recorded once.
	 */
	static private IntLinkedSet CachedSqlMapNameSpace = new IntLinkedSet().setMax(100); 

	/**
	 * Splits mapperId into map id and sql id, registers or updates their MetaData, then renders
	 * each mapping's property and value into the query string. The finally block always publishes
	 * the parent key and query string to HyperSpaceContext, even after a failure, so a failing
	 * call leaves whatever was built up to that point.
	 */
	public static void catchCache(Object statementScope,Object[] parameterMapping, Object parameterObject, String mapperId, String query, boolean cacheModelsEnabled) {
		String parentCacheKey = "";
		StringBuilder sb = new StringBuilder();

		try {
			if(mapperId == null){
				throw new HyperSpaceException("Mybatis mapper id 값이 넘어오지 않습니다.");
			}

			// Only the first dot splits: "emp.select.byId" gives mapId "emp" and sqlId
			// "select.byId". Without a dot indexOf is -1 and substring throws, so the catch prints
			// it and the finally publishes an empty key and an empty string.
			int delimIdx = mapperId.indexOf(".");
			String mapId = mapperId.substring(0, delimIdx);
			String sqlId = mapperId.substring(delimIdx+1, mapperId.length());

			parentCacheKey = CashUtil.genParentCashKey(mapId, sqlId);

			Map param = null;
			boolean cacheRefresh  = false;

			// Only a Map parameter can request a refresh, and only with the exact String "Y" under
			// cacheRefresh; a bean or scalar parameter always leaves it false.
			if(parameterObject instanceof Map){
				param = ((Map)parameterObject);

				if(param != null){
					if("Y".equals(param.get("cacheRefresh"))){
						cacheRefresh = true;
					}
				}
			}

			// On the first sighting of this statement, MetaData is created with the configured
			// default TTLs, and a TTL of 0 switches that cache level off.
			if(Meta.data.getMetaData(parentCacheKey) == null){
				MetaData newMetaData = new MetaData();

				newMetaData.setParentCacheKey(parentCacheKey);
				newMetaData.setMapId(mapId);
				newMetaData.setSqlId(sqlId);
				newMetaData.setPcTtl(CashUtil.getDefaultTtl("cache.primary.ttl"));
				newMetaData.setScTtl(CashUtil.getDefaultTtl("cache.secondary.ttl"));
				newMetaData.setCacheRefreshOnOff(cacheRefresh);

				// 1차, 2차 캐시 TTL 확인
				if(newMetaData.getPcTtl() == 0){
					// 1차 캐시 TTL 0이면 1차 캐시 사용하지 않음.
					newMetaData.setSqlPrimaryCacheEnable(false);
				}

				if(newMetaData.getScTtl() == 0){
					// 2차 캐시 TTL 0이면 2차 캐시 사용하지 않음.
					newMetaData.setSqlSecondaryCacheEnable(false);
				}

				Meta.data.setMetaData(parentCacheKey, newMetaData);
			}else {
				// An existing entry keeps its TTLs, which are re-checked, while the refresh flag
				// is overwritten each call, so it reflects only the latest parameter.
				MetaData newMetaData = Meta.data.getMetaData(parentCacheKey);

				// 1차, 2차 캐시 TTL 확인
				if(newMetaData.getPcTtl() == 0){
					// 1차 캐시 TTL 0이면 1차 캐시 사용하지 않음.
					newMetaData.setSqlPrimaryCacheEnable(false);
				}

				if(newMetaData.getScTtl() == 0){
					// 2차 캐시 TTL 0이면 2차 캐시 사용하지 않음.
					newMetaData.setSqlSecondaryCacheEnable(false);
				}

				newMetaData.setCacheRefreshOnOff(cacheRefresh);

				Meta.data.setMetaData(parentCacheKey, newMetaData);
			}

			// 전달 받은 쿼리 바인드 리스트
			List<String>paramNameList = new ArrayList<String>();
			boolean isFirst = false;

			// Each element is read through a public no-arg getPropertyName. A null array or an
			// element without that method ends the loop through the catch, and the string built so
			// far is published.
			for(Object pm : parameterMapping){
				Class<?> mapParam = pm.getClass();
				Method mapMethod = mapParam.getMethod("getPropertyName", (Class[])null);

				String paramName = (String)mapMethod.invoke(pm);

				Object paramValueObj = paramValue(parameterObject, paramName);

				// 나머지 경우 Object
				String paramValue = "";

				// Integer, Long and String values appear as their text; every other value, lists,
				// maps, dates and null included, appears as String.valueOf gives it, so calls that
				// differ in such a value get different query strings.
				if (paramValueObj instanceof Integer){
					paramValue = Integer.toString((Integer) paramValueObj);
				}else if (paramValueObj instanceof Long){
					paramValue = Long.toString((Long) paramValueObj);
				}else if (paramValueObj instanceof String){
					paramValue = (String) paramValueObj;
				}else{
					paramValue = String.valueOf(paramValueObj);
				}

				// Parameter 값 중복 체크
				boolean isDup = false;
				// A linear scan keeps only the first occurrence of a name: mappings a, b, a with
				// values 1, "x", 2 render as "a=1&b=x".
				for(String validateParamName : paramNameList){
					if( validateParamName.equals(paramName)){
						isDup = true;
						break;
					}
				}

				// 중복이면 파라미터 정보 버림.
				if(isDup == false){
					if(paramName != null ){
						if(paramValue==null)paramValue="";

						// isFirst keeps the "&" separator off the first pair.
						if(isFirst == false){
							isFirst = true;
							sb.append(paramName.concat("=").concat(paramValue));
						}else{
							sb.append("&".concat(paramName.concat("=").concat(paramValue)));
						}

						paramNameList.add(paramName);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			HyperSpaceContext.instance().setParentCacheKey(parentCacheKey);
			HyperSpaceContext.instance().setQueryString(sb.toString());
		}
	}

	/**
	 * Map 은 이름으로 값을 꺼내고, bean 은 같은 이름의 프로퍼티 값을 쓴다. 그런 프로퍼티가 없는 단일 값
	 * 파라미터는 그 자체가 값이다.
	 */
	private static Object paramValue(Object parameterObject, String paramName) throws Exception {
		// A key missing from the Map yields null, which callers render as "null", e.g. "id=null".
		if(parameterObject instanceof Map){
			return ((Map)parameterObject).get(paramName);
		}
		Map beanMap = EtcUtill.convertObjectToMap(parameterObject);
		return beanMap.containsKey(paramName) ? beanMap.get(paramName) : parameterObject;
	}

	/**
	 * Runs only when cache is non-null and config cache.agent.master is "Y". The namespace is the
	 * part of id before its first dot, so "emp.select" records "emp".
	 */
	public static void getCacheApplyNamespaceList(String cache, String id){
		if(cache != null){
			String[] anamespace = id.split("\\.");

			if (anamespace != null && anamespace.length > 0) {
				FileWriter fileWritter = null;
				BufferedWriter bufferWritter = null;

				try {

					String isMaster="";
					// Any failure reading the master flag is swallowed and leaves it empty, so the
					// agent acts as a non-master and writes nothing.
					try{
						isMaster = Config.getString("cache.agent.master");
					}catch(Exception e){
					}

					if("Y".equals(isMaster)){
						String filePath = Config.getString("agent.cache.apply.namespace.file.path");
						// The {hyperspace.home} and {agent.name} placeholders in the configured
						// path are filled in from Config.
						filePath = TextUtil.replaceString(filePath, "\\{hyperspace.home\\}", Config.getHyperspacheHome());
						filePath = TextUtil.replaceString(filePath, "\\{agent.name\\}", Config.getString("agent.name"));
						File file = new File(filePath);

						// The file is created first so that putCacheFromFile, which throws on a
						// missing file, can read it.
						if(!file.exists()){
							file.createNewFile();
						}

						// 현재 파일의 라인별 namespace 읽어서 해시 변환 후 캐쉬에 일단 Put한다.
						putCacheFromFile(filePath);

						// Because the file was just loaded into the set, this check also covers
						// namespaces written by earlier runs. When the hash is absent, the name is
						// appended with a newline and its hash is added so that later calls skip
						// it.
						int hash = HashUtil.hash(anamespace[0]);
						if(CachedSqlMapNameSpace.contains(hash) == false){
							fileWritter = new FileWriter(file,true);
							bufferWritter = new BufferedWriter(fileWritter);
							bufferWritter.write(anamespace[0]);
							bufferWritter.write("\n");
							CachedSqlMapNameSpace.put(hash);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					try {
						// Closing the BufferedWriter flushes the pending line into the FileWriter
						// first; the later FileWriter close then finds the stream already closed,
						// which has no effect.
						if (bufferWritter != null){
							bufferWritter.close();
						}

						if (fileWritter != null){
							fileWritter.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}


	/**
	 * Adds the hash of each line of the file to CachedSqlMapNameSpace without clearing existing
	 * entries. A missing file raises HyperSpaceException, which must be unchecked since nothing is
	 * declared here, and getCacheApplyNamespaceList catches and prints it.
	 */
	public static void putCacheFromFile(String filePath){
		if (!FileUtil.isExists(filePath)) {
			throw(new HyperSpaceException("[Hyperspace-ERROR] 읽을 파일이 존재 하지 않습니다."));
		}

		FileInputStream fis = null;
		BufferedInputStream bis = null;

		try {
			fis = new FileInputStream(filePath);
			bis = new BufferedInputStream(fis);
			Scanner s = new Scanner(bis);
			// hasNext looks for a token, so reading stops once only whitespace remains and
			// trailing blank lines are never hashed, while nextLine returns each whole line,
			// spaces included.
			while (s.hasNext()) {
				int hash = HashUtil.hash(s.nextLine());
				CachedSqlMapNameSpace.put(hash);


			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null){
					fis.close();
				}

				if (bis != null){
					bis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing when DataContext reports the cache off. For each column, every entry of the
	 * eviction map (key to field name) is scanned. A non-null value whose column matches the field
	 * name ignoring case goes to the EvictionValue slot chosen by the key's last character, 1, 2
	 * or 3; other endings are ignored. With entry "emp1" -> "EMP_NO", columns {"emp_no"} and
	 * values {7}, 7 goes to setEvictionValueList01 and "emp1" is mapped to list 01.
	 */
	@SuppressWarnings("unchecked")
	public static void evictionValue(String[] columns, Object[] values){
		try {
			if(DataContext.instance().getUseCache()==false){
				return;
			} else {

				// One-element holder reused for each column's value.
				Object[] value = new Object[1];

				// values must be at least as long as columns. A shorter array, a missing eviction
				// MetaData or an empty map key throws, and the catch abandons the remaining
				// columns.
				for (int i = 0; i < columns.length; i++) {
					value[0] = values[i];

					Map<String, String> map = Meta.data.getMetaData(Const.SEND_AGENT_DIVI_CD_EVICTION_VALUE)
							.getEvictionValueMap();

					// As a prefilter, a column proceeds only if some field name equals it in
					// all-lower or all-upper case. A mixed-case field name such as "EmpNo"
					// therefore never matches here, even though the inner comparison ignores case.
					if(map.containsValue(columns[i].toLowerCase()) || map.containsValue(columns[i].toUpperCase())){
						for (Map.Entry<String, String> elem : map.entrySet()) {
							String fieldName = elem.getValue();
							String key = elem.getKey();
							String keyPostFix = key.substring(key.length() - 1,key.length());

								if ("1".equals(keyPostFix)) {
									if (value[0] != null) {
										if (fieldName.toUpperCase().equals(columns[i].toUpperCase())) {
											EvictionValue.instance().setEvictionValueList01(value[0]);
											EvictionValue.instance().setEvictionMap(key,EvictionValue.instance().getEvictionValueList01());
										}
									}
								}
								if ("2".equals(keyPostFix)) {
									if (value[0] != null) {
										if (fieldName.toUpperCase().equals(columns[i].toUpperCase())) {
											EvictionValue.instance().setEvictionValueList02(value[0]);
											EvictionValue.instance().setEvictionMap(key,EvictionValue.instance().getEvictionValueList02());
										}
									}
								}
								if ("3".equals(keyPostFix)) {
									if (value[0] != null) {
										if (fieldName.toUpperCase().equals(columns[i].toUpperCase())) {
											EvictionValue.instance().setEvictionValueList03(value[0]);
											EvictionValue.instance().setEvictionMap(key,EvictionValue.instance().getEvictionValueList03());
										}
									}
								}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



		/**
		 * This is the MyBatis variant. It reads the SQL and mappings from boundSql by reflection
		 * and sets only the query string, not the parent key. parameterObject may be a Map, a bean
		 * or a single value.
		 */
		public static void catchCache(Object parameterObject, boolean isUseCache, String mapperId,
				Object boundSql, Object resultMaps) {
			// This cast runs before the try, so a resultMaps that is neither null nor a List
			// throws ClassCastException to the caller.
			List listResultMaps = (List)resultMaps;

			try {
				String query = null;

				// With isUseCache false nothing is done and HyperSpaceContext is left unchanged.
				if(isUseCache){
					if(mapperId == null){
						throw new HyperSpaceException("Mybatis mapper id 값이 넘어오지 않습니다.");
					}

					// Same first-dot split and MetaData registration as the iBatis variant.
					int delimIdx = mapperId.indexOf(".");
					String mapId = mapperId.substring(0, delimIdx);
					String sqlId = mapperId.substring(delimIdx+1, mapperId.length());

					String parentCacheKey = CashUtil.genParentCashKey(mapId, sqlId);

					Map param = null;
					boolean cacheRefresh  = false;

					if(parameterObject instanceof Map){
						param = ((Map)parameterObject);

						if(param != null){
							// MyBatis 가 List 나 @Param 값을 담는 Map 은 없는 key 를 get 하면 예외를 던진다.
							if(param.containsKey("cacheRefresh") && "Y".equals(param.get("cacheRefresh"))){
								cacheRefresh = true;
							}
						}
					}

					if(Meta.data.getMetaData(parentCacheKey) == null){
						MetaData newMetaData = new MetaData();

						newMetaData.setParentCacheKey(parentCacheKey);
						newMetaData.setMapId(mapId);
						newMetaData.setSqlId(sqlId);
						newMetaData.setPcTtl(CashUtil.getDefaultTtl("cache.primary.ttl"));
						newMetaData.setScTtl(CashUtil.getDefaultTtl("cache.secondary.ttl"));
						newMetaData.setCacheRefreshOnOff(cacheRefresh);

						// 1차, 2차 캐시 TTL 확인
						if(newMetaData.getPcTtl() == 0){
							// 1차 캐시 TTL 0이면 1차 캐시 사용하지 않음.
							newMetaData.setSqlPrimaryCacheEnable(false);
						}

						if(newMetaData.getScTtl() == 0){
							// 2차 캐시 TTL 0이면 2차 캐시 사용하지 않음.
							newMetaData.setSqlSecondaryCacheEnable(false);
						}

						Meta.data.setMetaData(parentCacheKey,
											  newMetaData);
					}else {
						MetaData newMetaData = Meta.data.getMetaData(parentCacheKey);

						// 1차, 2차 캐시 TTL 확인
						if(newMetaData.getPcTtl() == 0){
							// 1차 캐시 TTL 0이면 1차 캐시 사용하지 않음.
							newMetaData.setSqlPrimaryCacheEnable(false);
						}

						if(newMetaData.getScTtl() == 0){
							// 2차 캐시 TTL 0이면 2차 캐시 사용하지 않음.
							newMetaData.setSqlSecondaryCacheEnable(false);
						}

						// As in the first variant, the refresh flag is overwritten on every call.
						newMetaData.setCacheRefreshOnOff(cacheRefresh);
						Meta.data.setMetaData(parentCacheKey,
							  				  newMetaData);
					}

					// BoundSql의 SQL과 파라미터 매핑을 리플렉션으로 조회
					Class<?> clz = boundSql.getClass();
					List parameterMapping = null;

					// getSql, getParameterMappings and, per mapping, getProperty are looked up by
					// name on the runtime classes, so any class with these public no-arg methods
					// works; a missing method throws and is printed.
					Method getSqlmethod = clz.getMethod("getSql", (Class [])null);
					query = (String)getSqlmethod.invoke(boundSql, (Object[])null);

					Method parameterMappingMethod = clz.getMethod("getParameterMappings", (Class [])null);
					parameterMapping = (List)parameterMappingMethod.invoke(boundSql, (Object[])null);

					StringBuilder sb = new StringBuilder();

					// 전달 받은 마이바티스 쿼리 바인드 리스트
					List<String>paramNameList = new ArrayList<String>();
					boolean isFirst = false;

					for(Object parameter : parameterMapping){
						Class<?> mapParam = parameter.getClass();
						Method mapMethod = mapParam.getMethod("getProperty", (Class[])null);

						String paramName = (String)mapMethod.invoke(parameter);

						Object paramValueObj = null;
						// Values that foreach binds are additional parameters of boundSql. A bean or a
						// single value parameter is read by paramValue, as in the iBatis variant above.
						if((Boolean)clz.getMethod("hasAdditionalParameter", String.class).invoke(boundSql, paramName)){
							paramValueObj = clz.getMethod("getAdditionalParameter", String.class).invoke(boundSql, paramName);
						}else{
							paramValueObj = paramValue(parameterObject, paramName);
						}
						String paramValue = "";

						// Lists, maps, dates and null render as String.valueOf gives them.
						if (paramValueObj instanceof Integer){
							paramValue = Integer.toString((Integer) paramValueObj);
						}else if (paramValueObj instanceof Long){
							paramValue = Long.toString((Long) paramValueObj);
						}else if (paramValueObj instanceof String){
							paramValue = (String) paramValueObj;
						}else{
							paramValue = String.valueOf(paramValueObj);
						}

						// Parameter 값 중복 체크
						boolean isDup = false;
						// The first occurrence of each name wins, as in the first variant.
						for(String validateParamName : paramNameList){
							if( validateParamName.equals(paramName)){
								isDup = true;
								break;
							}
						}

						if(isDup == false){
							if(paramName != null ){
								if(paramValue==null)paramValue="";

								if(isFirst == false){
									isFirst = true;
									sb.append(paramName.concat("=").concat(paramValue));
								}else{
									sb.append("&".concat(paramName.concat("=").concat(paramValue)));
								}

								paramNameList.add(paramName);
							}
						}
					}

					// Published only after the whole loop succeeds; on any exception the catch
					// leaves the previous query string in HyperSpaceContext untouched.
					HyperSpaceContext.instance().setQueryString(sb.toString());

				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}


		public static void catchResultSet(Statement statement){

		}

		/**
		 * Unlike the array form, this single-column form does not check DataContext's cache flag
		 * and has no all-lower/all-upper prefilter, so any field name equal to column_nm ignoring
		 * case matches. A null value records nothing, and a missing eviction MetaData or an empty
		 * key ends the scan through the catch.
		 */
		public static void evictionValue(String column_nm, Object value){
			try {
				Map<String, String> map = Meta.data.getMetaData(Const.SEND_AGENT_DIVI_CD_EVICTION_VALUE)
						.getEvictionValueMap();

				for (Map.Entry<String, String> elem : map.entrySet()) {
					String fieldName = elem.getValue();
					String key = elem.getKey();
					String keyPostFix = key.substring(key.length() - 1,key.length());

						if("1".equals(keyPostFix)){
							if (value != null) {
								if (fieldName.toUpperCase().equals(column_nm.toUpperCase())) {
									EvictionValue.instance().setEvictionValueList01(value);
									EvictionValue.instance().setEvictionMap(key,EvictionValue.instance().getEvictionValueList01());
								}
							}
						}
						if("2".equals(keyPostFix)){
							if (value != null) {
								if (fieldName.toUpperCase().equals(column_nm.toUpperCase())) {
									EvictionValue.instance().setEvictionValueList02(value);
									EvictionValue.instance().setEvictionMap(key,EvictionValue.instance().getEvictionValueList02());
								}
							}
						}
						if("3".equals(keyPostFix)){
							if (value != null) {
								if (fieldName.toUpperCase().equals(column_nm.toUpperCase())) {
									EvictionValue.instance().setEvictionValueList03(value);
									EvictionValue.instance().setEvictionMap(key,EvictionValue.instance().getEvictionValueList03());
								}
							}
						}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Records namespace as given, without splitting, when xnode is non-null and the agent is
		 * master. It does not reload the file through putCacheFromFile, so the duplicate check
		 * sees only hashes already in CachedSqlMapNameSpace.
		 */
		public static void getCacheApplyNamespaceList(String namespace, Object xnode) {
			if(xnode != null){

				FileWriter fileWritter = null;
				BufferedWriter bufferWritter = null;

				try {
					String isMaster="";
					try{
						isMaster = Config.getString("cache.agent.master");
					}catch(Exception e){
					}

					if("Y".equals(isMaster)){
						String filePath = Config.getString("agent.cache.apply.namespace.file.path");
						filePath = TextUtil.replaceString(filePath, "\\{hyperspace.home\\}", Config.getHyperspacheHome());
						filePath = TextUtil.replaceString(filePath, "\\{agent.name\\}", Config.getString("agent.name"));

						File file = new File(filePath);

						if(!file.exists()){
							file.createNewFile();
						}

						// A namespace whose hash is already held is not written again; otherwise
						// it is appended with a newline and its hash is stored.
						int hash = HashUtil.hash(namespace);
						if(CachedSqlMapNameSpace.contains(hash) == false){
							fileWritter = new FileWriter(file,true);
							bufferWritter = new BufferedWriter(fileWritter);
							bufferWritter.write(namespace);
							bufferWritter.write("\n");
							CachedSqlMapNameSpace.put(hash);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					try {
						if (bufferWritter != null){
							bufferWritter.close();
						}
						if (fileWritter != null){
							fileWritter.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
