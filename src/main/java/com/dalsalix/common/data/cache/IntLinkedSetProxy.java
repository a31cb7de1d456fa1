/*
 * Keeps one shared set of int values, created with a limit of 20000, behind the LocalCache
 * operations. For put and exists the first argument is a data-type byte, and only QUERYSTRING
 * reaches the set. get has no lookup and returns null.
 */
package com.dalsalix.common.data.cache;

import com.dalsalix.common.data.DataType;
import com.dalsalix.common.util.structure.IntLinkedSet;

public class IntLinkedSetProxy extends LocalCache {
	private static IntLinkedSet querySet = null;
	private static IntLinkedSetProxy instance = null;

	public static IntLinkedSetProxy getInstance() {
		if (instance == null) {
			instance = new IntLinkedSetProxy();
		}
		return instance;
	}

	/**
	 * The set is static, so later constructions keep the existing set and its contents.
	 */
	public IntLinkedSetProxy() {
		if (querySet == null) {
			querySet = new IntLinkedSet().setMax(20000);
		}
	}

	@Override
	public void put(Object data1, Object data2) {
		// Only QUERYSTRING is stored; other types are ignored without error.
		byte dataType = (Byte) data1;
		switch (dataType) {
		case DataType.QUERYSTRING:
			querySet.put((Integer) data2);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean exists(Object data1, Object data2) {
		boolean result = false;
		byte dataType = (Byte) data1;

		switch (dataType) {
		case DataType.QUERYSTRING:
			result = querySet.contains((Integer) data2);
			break;
		default:
			break;
		}
		
		return result;
	}

	@Override
	public Object get(Object key) {
		
		return null;
	}
}
