/*
 * Exercises ExampleApp inside a JVM carrying the agent and checks the state the transformed
 * classes leave behind. startExample builds the app, runs the servlet init that opens the command
 * port, and registers "name" as eviction_value01 over that port. The tests then read thread state
 * from HyperSpaceContext and DataContext, metadata from Meta and eviction values from
 * EvictionValue. These singletons are shared across tests; the iBatis test resets EvictionValue
 * before it reads values.
 */
package com.dalsalix.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalsalix.HyperSpaceAgent;
import com.dalsalix.agent.client.HyperSpaceTcpServerClient;
import com.dalsalix.agent.common.Config;
import com.dalsalix.agent.common.DataContext;
import com.dalsalix.agent.common.EvictionValue;
import com.dalsalix.agent.common.HyperSpaceContext;
import com.dalsalix.agent.meta.Meta;
import com.dalsalix.agent.meta.MetaData;
import com.dalsalix.agent.util.CashUtil;
import com.dalsalix.common.shutdown.ShutdownManager;
import com.ibatis.sqlmap.client.SqlMapSession;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 패키지된 에이전트(-javaagent, failsafe argLine)를 붙인 JVM 에서 예제 앱의 부분들을 실행해
 * 변환된 MyBatis/iBatis/서블릿 클래스가 하는 일을 본다. 마스터 에이전트는 -Dcache.agent.master=Y 로 준다.
 */
class AgentIT {

	static ExampleApp app;
	/**
	 * Connects to the command port given by agent.server.tcp.port and is used by every test
	 * through send.
	 */
	static HyperSpaceTcpServerClient agent;

	@BeforeAll
	static void startExample() throws Exception {
		app = new ExampleApp();
		new ExampleServlet().init();
		agent = new HyperSpaceTcpServerClient("127.0.0.1", Config.getInt("agent.server.tcp.port"));
		// The A5 command maps the result column name to eviction_value01, which the eviction
		// assertions below rely on.
		assertEquals("OK", agent.send("A5\neviction_value01=name"));
	}

	@Test
	void agentStartedAndServletInitOpenedCommandPort() throws Exception {
		assertNotNull(HyperSpaceAgent.getInstrumentation());
		// Startup is expected to have registered at least two shutdown entries.
		assertTrue(ShutdownManager.getInstance().getSize() >= 2);
		assertEquals("OK|true|true", agent.send("A4\nCHECK"));
	}

	@Test
	void mybatisSelectTracksQueryAndCloseResetsContext() throws Exception {
		try (SqlSession session = app.mybatis.openSession(true)) {
			// The query string lists the bound parameters as name=value pairs joined by &, here
			// id=1 and name=kim.
			assertEquals("kim", app.findUser(session, 1, "kim").get("NAME"));
			assertEquals("id=1&name=kim", HyperSpaceContext.instance().getQueryString());
			MetaData md = Meta.data.getMetaData(CashUtil.genParentCashKey("user", "selectByIdAndName"));
			assertEquals("selectByIdAndName", md.getSqlId());
			assertEquals(60L, md.getPcTtl());
			assertEquals(300L, md.getScTtl());
			// MetaObject.setValue 로 결과 컬럼 NAME 이 설정되면 eviction 값으로 잡힌다.
			assertEquals(Arrays.asList("kim"), EvictionValue.instance().getEvictionMap("eviction_value01"));
		}
		// Closing the session clears the thread's query string back to null.
		assertNull(HyperSpaceContext.instance().getQueryString());
	}

	@Test
	void queryStringsTellParameterValuesApart() throws Exception {
		Map<String, Object> param = new HashMap<String, Object>();
		// BigDecimal 2 is written as "2", and a null map value as the text "null".
		param.put("id", new BigDecimal("2"));
		param.put("name", null);
		User bean = new User();
		bean.setId(2);
		bean.setName("park");
		try (SqlSession session = app.mybatis.openSession(true)) {
			session.selectOne("user.selectByIdAndName", param);
			assertEquals("id=2&name=null", HyperSpaceContext.instance().getQueryString());
			session.selectOne("user.selectByIdAndName", bean);
			assertEquals("id=2&name=park", HyperSpaceContext.instance().getQueryString());
			// A scalar parameter fills every placeholder, so both id and name become 3.
			session.selectOne("user.selectByIdAndName", "3");
			assertEquals("id=3&name=3", HyperSpaceContext.instance().getQueryString());
			// Each list element gets the foreach item name with its index, __frch_id_0 and
			// __frch_id_1.
			session.selectList("user.selectByIds", Arrays.asList(1, 3));
			assertEquals("__frch_id_0=1&__frch_id_1=3", HyperSpaceContext.instance().getQueryString());
		}
		SqlMapSession session = app.ibatis.openSession();
		try {
			// The iBatis statement binds only id from the same map, so name does not appear.
			session.queryForObject("User.findById", param);
			assertEquals("id=2", HyperSpaceContext.instance().getQueryString());
		} finally {
			session.close();
		}
	}

	@Test
	void ibatisCachedSelectTracksAndCloseResets() throws Exception {
		// Clears eviction values left by other tests, so the list holds only "park".
		EvictionValue.instance().reset();
		SqlMapSession session = app.ibatis.openSession();
		try {
			assertEquals("park", app.findUserIbatis(session, 2).getName());
			// useCache is true while a cached select's session is open, and turns false after
			// close.
			assertTrue(DataContext.instance().getUseCache());
			assertEquals(CashUtil.genParentCashKey("User", "findById"), HyperSpaceContext.instance().getParentCacheKey());
			assertEquals("id=2", HyperSpaceContext.instance().getQueryString());
			// setProperties 로 name 이 설정되면 eviction 값으로 잡힌다.
			assertEquals(Arrays.asList("park"), EvictionValue.instance().getEvictionMap("eviction_value01"));
			// 캐시된 NULL_OBJECT 는 null 로 돌려준다.
			assertNull(app.findUserIbatis(session, 99));
			// The second call repeats the same missing id, and it must also return null rather
			// than the cached NULL_OBJECT.
			assertNull(app.findUserIbatis(session, 99));
		} finally {
			session.close();
		}
		assertFalse(DataContext.instance().getUseCache());
	}

	@Test
	void masterAgentListsCachedNamespacesOnce() throws Exception {
		// A second ExampleApp registers the same mappers again, yet A6 must still list each
		// namespace once.
		new ExampleApp();
		assertEquals("OK|user|User|", agent.send("A6\n"));
	}
}
