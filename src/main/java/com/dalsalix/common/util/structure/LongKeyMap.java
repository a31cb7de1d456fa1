/*
 * Maps long keys to values in insertion order, so keyArray lists the keys oldest first.
 */
package com.dalsalix.common.util.structure;

import java.util.LinkedHashMap;

/**
 * long 키 맵. keyArray 는 넣은 순서대로 키를 반환한다.
 */
public class LongKeyMap<V> {

	private LinkedHashMap<Long, V> map = new LinkedHashMap<Long, V>();

	public V put(long key, V value) {
		return map.put(key, value);
	}

	public V get(long key) {
		return map.get(key);
	}

	public boolean containsKey(long key) {
		return map.containsKey(key);
	}

	public long[] keyArray() {
		// The array is sized to the current count. Putting an existing key again keeps that key's
		// original position.
		long[] keys = new long[map.size()];
		int i = 0;
		for (Long key : map.keySet()) {
			keys[i++] = key;
		}
		return keys;
	}

	public void clear() {
		map.clear();
	}
}
