package com.dalsalix.agent.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Per-thread holder of three eviction value lists and a keyed map, created lazily by instance().
 */
public class EvictionValue {

	private static final ThreadLocal<EvictionValue> LOCAL = new ThreadLocal<EvictionValue>();
	private List evcitonValueList01;
	private List evcitonValueList02;
	private List evcitonValueList03;
	private Map  evictionMap       = new HashMap();
	
	/**
	 * Returns null for an unknown key. The stored object must be a List, or the cast throws.
	 */
	public List getEvictionMap(String key) {
		return (List)evictionMap.get(key);
	}
	public void setEvictionMap(String key,Object obj) {
		evictionMap.put(key, obj);
	}
	
	public List getEvictionValueList01() {
		return evcitonValueList01;
	}
	/**
	 * The set methods append to the list rather than replace it.
	 */
	public void setEvictionValueList01(Object obj) {
		this.evcitonValueList01.add(obj);
	}
	public List getEvictionValueList02() {
		return evcitonValueList02;
	}
	public void setEvictionValueList02(Object obj) {
		this.evcitonValueList02.add(obj);
	}
	public List getEvictionValueList03() {
		return evcitonValueList03;
	}
	public void setEvictionValueList03(Object obj) {
		this.evcitonValueList03.add(obj);
	}
	private EvictionValue(){
		evcitonValueList01 = new ArrayList();
		evcitonValueList02 = new ArrayList();
		evcitonValueList03 = new ArrayList();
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
		// Once the lists are null, the setters on this object throw NullPointerException. The next
		// instance() call on the thread builds a new empty object. The map is kept.
		evcitonValueList01 = null;
		evcitonValueList02 = null;
		evcitonValueList03 = null;
		LOCAL.remove();
		return this;
	}

}
