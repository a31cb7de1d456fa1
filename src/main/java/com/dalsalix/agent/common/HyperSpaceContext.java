/*
 * Per-thread request context holding a parent cache key, a query string, a list of eviction
 * values, an int-keyed map of query strings and a string-keyed eviction map. instance lazily
 * creates and binds one object per thread, and the key and query string setters return this for
 * chaining. reset clears the fields and the thread binding, so the next instance call on that
 * thread yields a new object with fresh collections.
 */
package com.dalsalix.agent.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HyperSpaceContext {
	private static final ThreadLocal<HyperSpaceContext> LOCAL = new ThreadLocal<HyperSpaceContext>();

	private String parentCacheKey; 
	private String queryString;
	private List evictionValueList;
	private Map queryStringMap = new HashMap();
	private Map evictionMap = new HashMap();
	/**
	 * The int key is boxed to Integer, so get and remove with the same int find the entry.
	 */
	public void putQueryString(int key, String value){
		this.queryStringMap.put(key, value);
	}
	public String getQueryString(int key){
		return (String)this.queryStringMap.get(key);
	}
	public void removeQueryString(int key){
		this.queryStringMap.remove(key);
	}
	
	public List getEvictionMap(String key) {
		return (List)evictionMap.get(key);
	}
	public void setEvictionMap(String key,Object obj) {
		evictionMap.put(key, obj);
	}
	
	public List getEvictionValueList() {
		return evictionValueList;
	}
	public void setEvictionValueList(Object obj) {
		this.evictionValueList.add(obj);
	}
	private HyperSpaceContext(){
		evictionValueList = new ArrayList();
	}
	
	/**
	 * 쓰레드 인스턴스 가져오기 
	 * @return
	 */
	public static HyperSpaceContext instance(){
		HyperSpaceContext context = LOCAL.get();
		if(context == null){
			context = new HyperSpaceContext();
			LOCAL.set(context);
		}
		return context;
	}
	
	/**
	 * 스래드 초기화 
	 * @return
	 */
	public HyperSpaceContext reset(){
		this.parentCacheKey = null;
		this.queryString = null;
		LOCAL.remove();
		// After reset this object's maps are null; only the new object from the next instance call
		// has usable maps.
		if(evictionMap != null) evictionMap = null;
		if(queryStringMap != null) queryStringMap = null;
		return this;
	}
	
	public HyperSpaceContext setParentCacheKey(String parentCacheKey){
		this.parentCacheKey = parentCacheKey;
		return this;
	}
	
	
	public String getParentCacheKey(){
		return this.parentCacheKey;
	}
	
	public HyperSpaceContext setQueryString(String queryString){
		this.queryString = queryString;
		return this;
	}
	
	public String getQueryString(){
		return this.queryString;
	}
}
