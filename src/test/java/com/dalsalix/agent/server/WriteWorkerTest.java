/*
 * Starts a HyperSpaceAgentTcpServer on a free port with a temporary home and sends commands
 * through HyperSpaceTcpServerClient. Each command is a code line followed by payload lines. The
 * tests check the reply text, the files written under hyperspace/conf/db and the state in
 * Meta.data. All tests but the last share one server and the static Meta.
 */
package com.dalsalix.agent.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dalsalix.agent.client.HyperCacheStatusChecker;
import com.dalsalix.agent.client.HyperSpaceTcpServerClient;
import com.dalsalix.agent.meta.Meta;
import com.dalsalix.agent.meta.MetaDataRepository;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 매니저 명령 A1..A6 을 실제 소켓으로 HyperSpaceAgentTcpServer 에 보낸다.
 */
class WriteWorkerTest {

	static Path db;
	static HyperSpaceTcpServerClient agent;

	@BeforeAll
	static void startServer() throws Exception {
		Path home = Files.createTempDirectory("hs");
		db = home.resolve("hyperspace/conf/db");
		System.setProperty("hyperspace.home", home.toString());
		System.setProperty("hyperspace.agent.name", "cmd");
		System.setProperty("mananger.server.tcp.host", "127.0.0.1");
		System.setProperty("mananger.server.tcp.port", "1");
		new Meta(MetaDataRepository.getInstance());
		int port;
		// Binding port 0 and closing at once finds a free number for the server to bind next.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// The server is a Thread, so start runs its accept loop in the background.
		new HyperSpaceAgentTcpServer(port).start();
		agent = new HyperSpaceTcpServerClient("127.0.0.1", port);
	}

	static String read(String name) throws Exception {
		return new String(Files.readAllBytes(db.resolve(name)), StandardCharsets.UTF_8);
	}

	@Test
	void a1WritesDefaultTtlFileAndMarksMasterOnlyWithFifthField() throws Exception {
		// The payload 10|Y|20|N|M becomes five property lines; the fifth field M adds
		// cache.agent.master=Y.
		assertEquals("OK", agent.send("A1\n10|Y|20|N|M\n"));
		assertEquals("cache.primary.ttl=10\ncache.primary.use=Y\ncache.secondary.ttl=20\ncache.secondary.use=N\ncache.agent.master=Y", read("agent-cmd_default_ttl_info.conf"));
		// With only four fields, the file is rewritten without a master line.
		assertEquals("OK", agent.send("A1\n1321|Y|2134|Y\n"));
		assertFalse(read("agent-cmd_default_ttl_info.conf").contains("master"));
	}

	@Test
	void a2ReplacesMetadataInMetaAndFile() throws Exception {
		assertEquals("OK", agent.send("A2\nk8|user|old|1|2"));
		// Each A2 replaces the whole metadata set, so k8 from the previous A2 is gone. The file
		// keeps the NODATA line and ends with a newline.
		assertEquals("OK", agent.send("A2\nk9|user|selectById|5|6\nNODATA"));
		assertNull(Meta.data.getMetaData("k8"));
		assertEquals(5L, Meta.data.getMetaData("k9").getPcTtl());
		assertEquals("k9|user|selectById|5|6\nNODATA\n", read("agent-cmd_metadata.txt"));
	}

	@Test
	void a3SwitchesRealTimeCacheAndA4AnswersState() throws Exception {
		assertEquals("OK", agent.send("A3\nFRISTCACHE|OFF"));
		assertEquals("OK", agent.send("A3\nSECONDARYCACHE|ON"));
		assertFalse(HyperCacheStatusChecker.isRealTimeFirstCacheOnOff());
		// A4 answers OK followed by the first-cache and second-cache switches, which here are
		// false and true after the two A3 commands.
		assertEquals("OK|false|true", agent.send("A4\nCHECK"));
	}

	@Test
	void a5SetsEvictionValues() throws Exception {
		// Each key=value line is stored under the metadata key A5 and written to the eviction file
		// one entry per line.
		assertEquals("OK", agent.send("A5\neviction_value01=user_id\neviction_value02=name"));
		assertEquals("user_id", Meta.data.getMetaData("A5").getEvictionValueMap().get("eviction_value01"));
		assertEquals("name", Meta.data.getMetaData("A5").getEvictionValueMap().get("eviction_value02"));
		assertEquals("eviction_value01=user_id\neviction_value02=name\n", read("agent-cmd_eviction_value.conf"));
	}

	@Test
	void a6AnswersNamespaceList() throws Exception {
		Files.write(db.resolve("agent-cmd_namespace.txt"), "user\norder\n".getBytes(StandardCharsets.UTF_8));
		// A6 answers OK followed by each line of the namespace file, each one ending with a pipe.
		assertEquals("OK|user|order|", agent.send("A6\n"));
	}

	@Test
	void badInputAnswersFail() throws Exception {
		// A1 with three fields, A2 with a line that is not metadata, and A3 with no payload each
		// get FAIL.
		assertEquals("FAIL", agent.send("A1\n1|Y|2"));
		assertEquals("FAIL", agent.send("A2\nbad"));
		assertEquals("FAIL", agent.send("A3"));
	}

	@Test
	void shutdownEndsTheServerAndFreesItsPort() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// A second server on its own port, so shutting it down leaves the shared server running.
		HyperSpaceAgentTcpServer server = new HyperSpaceAgentTcpServer(port);
		server.start();
		// Only the OK| prefix is compared, because the namespace file's content depends on whether
		// the A6 test ran first.
		assertEquals("OK|", new HyperSpaceTcpServerClient("127.0.0.1", port).send("A6\n").substring(0, 3));
		server.shutdown();
		// join waits up to five seconds for the server thread to end after shutdown.
		server.join(5000);
		assertFalse(server.isAlive());
		// Binding the same port again succeeds only if the server released it; otherwise it throws
		// and the test fails.
		new ServerSocket(port).close();
	}
}
