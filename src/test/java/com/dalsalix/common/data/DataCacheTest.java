/*
 * Tests DataCache's static create/put pair: create selects the cache for a data type and returns
 * it, and later put calls land in that selected cache, so create must come first.
 */
package com.dalsalix.common.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalsalix.common.data.cache.DataCache;
import com.dalsalix.common.data.cache.LocalCache;

import org.junit.jupiter.api.Test;

class DataCacheTest {

	@Test
	void queryHashCacheAnswersMembershipAndDropsEldestPastCap() {
		LocalCache queries = DataCache.create(DataType.QUERYSTRING);
		// The loop runs from 0 through 20000 inclusive, which is 20001 puts, so the test expects
		// the cap to lie below 20001 entries.
		for (int i = 0; i <= 20000; i++) {
			DataCache.put(DataType.QUERYSTRING, i);
		}
		// Key 0, the eldest, is expected to be gone and the newest, 20000, to remain.
		assertFalse(queries.exists(DataType.QUERYSTRING, 0));
		assertTrue(queries.exists(DataType.QUERYSTRING, 20000));
		// exists also compares the data type: the same key asked for under MAPPERID is false.
		assertFalse(queries.exists(DataType.MAPPERID, 20000));
		assertNull(queries.get(1));
	}

	@Test
	void mapperCacheMapsIntKeysToValues() {
		LocalCache mappers = DataCache.create(DataType.MAPPERID);
		DataCache.put(5, "user.selectById");
		assertEquals("user.selectById", mappers.get(5));
		assertTrue(mappers.exists(5, null));
		assertFalse(mappers.exists(6, null));
		// 다른 타입은 마지막에 고른 캐시를 돌려준다.
		assertSame(mappers, DataCache.create((byte) 99));
	}
}
