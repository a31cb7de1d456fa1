package com.dalsalix.common.data.cache;

import com.dalsalix.common.data.DataType;

public class DataCache {
	private static LocalCache localCache = null;
	
	/**
	 * Only QUERYSTRING and MAPPERID select a cache. Any other type returns whichever cache was selected
	 * last, or null if none was.
	 */
	public static LocalCache create(byte cacheType) {
		
		switch (cacheType) {
		case DataType.QUERYSTRING:
		localCache = IntLinkedSetProxy.getInstance();
			break;
		case DataType.MAPPERID:
			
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
