/*
 * Per-thread holder for three lists of eviction values and a map from string keys to lists.
 * instance lazily creates one object per thread with empty lists, and the list setters append
 * rather than replace. reset removes the thread binding, so the next instance call on that thread
 * builds fresh empty lists, while the object reset returns keeps null lists.
 */
package com.dalsalix.agent.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EvictionValue {

	private static final ThreadLocal<EvictionValue> LOCAL = new ThreadLocal<EvictionValue>();
	private List evictionValueList01;
	private List evictionValueList02;
	private List evictionValueList03;
	private Map  evictionMap       = new HashMap();
	
	public List getEvictionMap(String key) {
		return (List)evictionMap.get(key);
	}
	/**
	 * Any object is accepted, but getEvictionMap casts what it finds to List, so callers store
	 * List values.
	 */
	public void setEvictionMap(String key,Object obj) {
		evictionMap.put(key, obj);
	}
	
	public List getEvictionValueList01() {
		return evictionValueList01;
	}
	/**
	 * Appends to list 01; the same holds for lists 02 and 03.
	 */
	public void setEvictionValueList01(Object obj) {
		this.evictionValueList01.add(obj);
	}
	public List getEvictionValueList02() {
		return evictionValueList02;
	}
	public void setEvictionValueList02(Object obj) {
		this.evictionValueList02.add(obj);
	}
	public List getEvictionValueList03() {
		return evictionValueList03;
	}
	public void setEvictionValueList03(Object obj) {
		this.evictionValueList03.add(obj);
	}
	private EvictionValue(){
		evictionValueList01 = new ArrayList();
		evictionValueList02 = new ArrayList();
		evictionValueList03 = new ArrayList();
	}
	
	/**
	 * 쓰레드 인스턴스 가져오기 
	 * @return
	 */
	public static EvictionValue instance(){
		EvictionValue context = LOCAL.get();
		if(context == null){
			context = new EvictionValue();
			LOCAL.set(context);
		}
		return context;
	}
	
	/**
	 * 스래드 초기화 
	 * @return
	 */
	public EvictionValue reset(){
		evictionValueList01 = null;
		evictionValueList02 = null;
		evictionValueList03 = null;
		LOCAL.remove();
		return this;
	}

}
