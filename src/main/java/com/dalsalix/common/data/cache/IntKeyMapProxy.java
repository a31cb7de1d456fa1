/*
 * Keeps one shared map from int keys to arbitrary values behind the LocalCache operations, and
 * keys arrive as Object and must be Integers. Each construction replaces the shared map, so
 * entries live only as long as the latest instance.
 */
package com.dalsalix.common.data.cache;

import com.dalsalix.common.util.structure.IntKeyMap;

public class IntKeyMapProxy extends LocalCache {
	private static IntKeyMap map = null;
	private static IntKeyMapProxy instance = null;

	public static IntKeyMapProxy getInstance() {
		if (instance == null) {
			System.out.println("IntKeyMapProxy ===> getInstance");
			instance = new IntKeyMapProxy();
			
		}
		return instance;
	}

	public IntKeyMapProxy() {
		map = new IntKeyMap();
	}


	@Override
	public void put(Object data1, Object data2) {
		int key = (Integer) data1;
		
		map.put(key, data2);
	}
	
	public boolean exists(int key) {
		return exists(key, null);
	}

	@Override
	public boolean exists(Object data1, Object data2) {
		boolean result = false;

		System.out.println("###########map ======>" + map.size());
		result = map.containsKey((Integer) data1);
		return result;
	}

	@Override
	public Object get(Object key) {
		return map.get((Integer) key);
	}
}
