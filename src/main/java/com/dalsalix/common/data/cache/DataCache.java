package com.dalsalix.common.data.cache;

public class DataCache {
	private static LocalCache localCache = null;
	
	/**
	 * Only types 21 and 30 select a cache. Any other type returns whichever cache was selected
	 * last, or null if none was.
	 */
	public static LocalCache create(byte cacheType) {
		
		switch (cacheType) {
		case 21:
		localCache = IntLinkedSetProxy.getInstance();
			break;
		case 30:
			
			localCache = IntKeyMapProxy.getInstance();
			break;
		default:
			break;
		}
		
		
		return localCache;
	}
	
	public static void put(Object data1, Object data2) {
		localCache.push(data1, data2);
	}
}
