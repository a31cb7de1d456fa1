/*
 * Maps int keys to values through a HashMap by boxing each key; put returns the previous value, or
 * null if the key was new.
 */
package com.dalsalix.common.util.structure;

import java.util.HashMap;

/**
 * int 키 맵
 */
public class IntKeyMap {

	private HashMap<Integer, Object> map = new HashMap<Integer, Object>();

	public Object put(int key, Object value) {
		return map.put(key, value);
	}

	public Object get(int key) {
		return map.get(key);
	}

	public boolean containsKey(int key) {
		return map.containsKey(key);
	}

	public int size() {
		return map.size();
	}
}
