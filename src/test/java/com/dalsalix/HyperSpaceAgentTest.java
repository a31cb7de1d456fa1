/*
 * Checks that premain, with db.cache.enable set to yes, leaves Const.DB_CACHE_ENABLE false and
 * stores no instrumentation. A value of yes does not turn the cache on.
 */
package com.dalsalix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dalsalix.agent.common.Const;

import org.junit.jupiter.api.Test;

class HyperSpaceAgentTest {

	@Test
	void withoutDbCacheEnableNothingStarts() {
		System.setProperty("db.cache.enable", "yes");
		// instrumentation 이 null 이라 시작했다면 addTransformer 에서 실패한다.
		HyperSpaceAgent.premain(null, null);
		assertFalse(Const.DB_CACHE_ENABLE);
		assertNull(HyperSpaceAgent.getInstrumentation());
	}
}
