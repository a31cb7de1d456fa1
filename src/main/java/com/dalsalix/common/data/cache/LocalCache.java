/*
 * Defines the put, exists and get operations of a cache, with push as a final entry point that
 * forwards to put.
 */
package com.dalsalix.common.data.cache;

public abstract class LocalCache {
	public abstract void put(Object data1, Object data2);
	
	public abstract boolean exists(Object data1, Object data2);
	
	public final void push(Object data1, Object data2) {
		put(data1, data2);
	}
	
	public abstract Object get(Object key);
}
