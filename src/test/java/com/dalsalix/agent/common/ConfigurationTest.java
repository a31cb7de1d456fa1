/*
 * Runs a fake manager on a loopback ServerSocket that picks its reply by the request's prefix. The
 * test points the agent's system properties at that manager and at a temporary home, then checks
 * what Configuration and Config fetch, write and fall back to. The static home, socket and request
 * log are shared, and the tests run in a fixed order. The first needs the manager running, the
 * second closes it and relies on files the first wrote, and the third reads whatever state is
 * left.
 */
package com.dalsalix.agent.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalsalix.agent.exception.MatchedKeyNotFoundException;
import com.dalsalix.agent.meta.Meta;
import com.dalsalix.agent.meta.MetaDataRepository;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * 매니저(실제 소켓)에서 설정을 받아오는 경우와 매니저가 없을 때의 대체 순서.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConfigurationTest {

	static Path home;
	static ServerSocket manager;
	/**
	 * Request strings in arrival order, appended by the manager thread.
	 */
	static List<String> requests = new ArrayList<String>();

	@BeforeAll
	static void startManager() throws Exception {
		home = Files.createTempDirectory("hs");
		// Port 0 picks a free port; binding to loopback keeps the manager local to this machine.
		manager = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			try {
				while (true) {
					// Each connection carries exactly one request and one reply and is then
					// closed.
					try (Socket s = manager.accept()) {
						String req = new DataInputStream(s.getInputStream()).readUTF();
						requests.add(req);
						// Any request whose prefix is not recognised gets FAIL.
						String reply = req.startsWith("DEFAULT_INFO#") ? "cache.primary.ttl=11\ncache.primary.use=Y\ncache.secondary.ttl=22\ncache.secondary.use=N\ncache.agent.master=Y\n"
								: req.startsWith("SQLID_TTL_INFO#") ? "k1|user|selectById|5|6\n"
								: req.startsWith("EVICTION_VALUE_INFO#") ? "eviction_value01=user_id\n" : "FAIL";
						new DataOutputStream(s.getOutputStream()).writeUTF(reply);
					}
				}
			} catch (Exception closed) {
			}
		});
		// Daemon, so the blocking accept never keeps the test JVM alive.
		t.setDaemon(true);
		t.start();
		System.setProperty("hyperspace.home", home.toString());
		System.setProperty("hyperspace.agent.name", "Node1");
		System.setProperty("agent.service.no", "7");
		System.setProperty("mananger.server.tcp.host", "127.0.0.1");
		System.setProperty("mananger.server.tcp.port", Integer.toString(manager.getLocalPort()));
		// The properties above are set before Meta and Config are first used, because the expected
		// results depend on them.
		new Meta(MetaDataRepository.getInstance());
	}

	@AfterAll
	static void stop() throws Exception {
		manager.close();
	}

	static String read(String name) throws Exception {
		// Configuration files live under hyperspace/conf inside the temporary home.
		return new String(Files.readAllBytes(home.resolve("hyperspace/conf").resolve(name)), StandardCharsets.UTF_8);
	}

	@Test
	@Order(1)
	void fetchesSettingsFromManagerAndWritesThem() throws Exception {
		// The agent name Node1 comes back as agent-node1.
		assertEquals("agent-node1", Config.getString("agent.name"));
		// Exactly three requests, in this order, each ending with the service number 7 after the
		// #.
		assertEquals(Arrays.asList("DEFAULT_INFO#7", "SQLID_TTL_INFO#7", "EVICTION_VALUE_INFO#7"), requests);

		String conf = read("hyperspace-Node1.conf");
		assertTrue(conf.contains("agent.service.no = 7"), conf);
		// The collector UDP port written to the file equals the manager's port.
		assertTrue(conf.contains("collector.udp.server.port = " + manager.getLocalPort()), conf);
		// The {hyperspace.home} and {agent.name} placeholders are stored unexpanded.
		assertTrue(conf.contains("agent.cache.metadata.write.file.path = {hyperspace.home}/conf/db/{agent.name}_metadata.txt"), conf);

		assertTrue(read("db/agent-node1_default_ttl_info.conf").contains("cache.agent.master=Y"));
		// The SQLID_TTL_INFO reply is stored verbatim as the metadata file.
		assertEquals("k1|user|selectById|5|6\n", read("db/agent-node1_metadata.txt"));
		assertEquals(11L, Config.getLong("cache.primary.ttl"));
		assertEquals("Y", Config.getString("cache.agent.master"));
		// agent.service.no is copied into the hyperspace.service.no system property.
		assertEquals("7", System.getProperty("hyperspace.service.no"));
		// The EVICTION_VALUE_INFO reply is stored under the metadata key A5.
		assertEquals("user_id", Meta.data.getMetaData("A5").getEvictionValueMap().get("eviction_value01"));
	}

	@Test
	@Order(2)
	void withoutManagerUsesEarlierFilesThenBundledDefaults() throws Exception {
		// With the manager closed, the fetch fails, and the value 11 comes from the ttl file
		// written in the first test.
		manager.close();
		assertEquals("11", new Configuration().get("cache.primary.ttl"));

		// Deleting that file leaves only the bundled defaults: a ttl of 60 and no
		// cache.agent.master key.
		assertTrue(new File(home.toFile(), "hyperspace/conf/db/agent-node1_default_ttl_info.conf").delete());
		Configuration bundled = new Configuration();
		assertEquals("60", bundled.get("cache.primary.ttl"));
		assertThrows(MatchedKeyNotFoundException.class, () -> bundled.get("cache.agent.master"));
	}

	@Test
	@Order(3)
	void gettersFallBackAsDocumented() throws Exception {
		// convert.config.NullString.ignore=true: 없는 키는 0 / "" 이 된다.
		assertEquals(0, Config.getInt("no.such.key"));
		assertEquals("", Config.getString("no.such.key"));
		assertEquals(5, Config.getInt("no.such.key", 5));
		// agent.name holds text that is not a number, so the default 5 is returned.
		assertEquals(5, Config.getInt("agent.name", 5));
		assertEquals("d", Config.getString("no.such.key", "d"));
		assertTrue(Config.getBoolean("no.such.key", true));
		// Unlike getInt and getString, getBoolean without a default throws for a missing key.
		assertThrows(MatchedKeyNotFoundException.class, () -> Config.getBoolean("no.such.key"));
		// 설정 파일에 없으면 같은 이름의 시스템 속성을 쓴다.
		System.setProperty("only.in.system", " x ");
		// The system property is trimmed, so " x " becomes x.
		assertEquals("x", Config.getString("only.in.system"));
		// 9860 comes out even though this test sets no such property.
		assertEquals(9860, Config.getInt("agent.server.tcp.port"));
		Config.set("list.key", "a,b,,c,");
		// "a,b,,c," gives a, b, an empty string and c: the empty item in the middle is kept and
		// the trailing one is dropped.
		assertEquals(Arrays.asList("a", "b", "", "c"), Arrays.asList(Config.getStringArray("list.key")));
	}
}
