/*
 * Runs run-example.sh as a child process and watches its combined output to check the agent end to
 * end. A reader thread copies each output line into lines, and waitFor polls that list under its
 * lock. The test picks a free port for the collector and manager, waits for startup, then checks
 * manager commands, the files the agent writes, collector traffic, ClientTest and NettyTest. After
 * that it stops the process and checks that the command port closed.
 */
package com.dalsalix.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalsalix.agent.client.ClientTest;
import com.dalsalix.agent.client.HyperSpaceTcpServerClient;
import com.dalsalix.agent.client.netty.NettyTest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

/**
 * README 의 실행 명령(run-example.sh: 수집서버/매니저 대역 + 에이전트를 붙인 예제 앱)을 그대로 돌리고
 * 매니저 명령, 수집서버가 받은 것, ClientTest/NettyTest, 종료를 본다.
 */
class ExampleRunIT {

	/**
	 * This list is written by the reader thread and read by waitFor and sum, so every access locks
	 * it.
	 */
	final List<String> lines = new ArrayList<String>();

	/**
	 * Polls up to 600 times at 100 ms, about 60 seconds, before giving up with false.
	 */
	boolean waitFor(Predicate<List<String>> condition) throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			synchronized (lines) {
				if (condition.test(lines)) {
					return true;
				}
			}
			Thread.sleep(100);
		}
		return false;
	}

	/**
	 * Adds one field across all "[22]" lines. "collector: [22] {time=5 service_no=1 total=3
	 * query=2 update=1}" split on spaces and braces yields "query=2", which adds 2.
	 */
	static int sum(List<String> lines, String field) {
		int total = 0;
		for (String line : lines) {
			if (line.startsWith("collector: [22]")) {
				for (String part : line.split("[ {}]")) {
					if (part.startsWith(field + "=")) {
						total += Integer.parseInt(part.substring(field.length() + 1));
					}
				}
			}
		}
		return total;
	}

	@Test
	void exampleRunsWithAgentStubsAndCommands() throws Exception {
		int port;
		// Binding UDP and TCP on one number proves it free for both. The sockets are then closed
		// so the script can use the port.
		try (DatagramSocket udp = new DatagramSocket(0); ServerSocket tcp = new ServerSocket(udp.getLocalPort())) {
			port = udp.getLocalPort();
		}
		Path home = Files.createTempDirectory("hs-run");
		Path db = Files.createDirectories(home.resolve("hyperspace/conf/db"));
		Files.write(db.resolve("agent-example_namespace.txt"), "stale\n".getBytes(StandardCharsets.UTF_8));

		ProcessBuilder pb = new ProcessBuilder("bash", "run-example.sh").redirectErrorStream(true);
		pb.environment().put("PORT", Integer.toString(port));
		pb.environment().put("HS_HOME", home.toString());
		Process run = pb.start();
		// Echoes each child output line to the test log and stores it for waitFor. The copy ends
		// when the process closes its output.
		Thread reader = new Thread(() -> {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(run.getInputStream(), StandardCharsets.UTF_8))) {
				for (String line; (line = r.readLine()) != null;) {
					System.out.println(line);
					synchronized (lines) {
						lines.add(line);
					}
				}
			} catch (IOException e) {
			}
		});
		reader.start();
		try {
			assertTrue(waitFor(l -> l.contains("example: ready")), "example did not start");
			// 시작할 때 이전 namespace 파일은 지워지고, 마스터(매니저의 DEFAULT_INFO)라 캐시가 있는 매퍼가 한 번씩 적힌다.
			HyperSpaceTcpServerClient agent = new HyperSpaceTcpServerClient("127.0.0.1", 9860);
			assertEquals("OK|user|User|", agent.send("A6\n"));
			// The agent's metadata file must match, byte for byte, the SQLID_TTL_INFO file the
			// manager sends.
			assertEquals(new String(Files.readAllBytes(Path.of("stubs/manager/SQLID_TTL_INFO")), StandardCharsets.UTF_8),
					new String(Files.readAllBytes(db.resolve("agent-example_metadata.txt")), StandardCharsets.UTF_8));

			// The first datagram is type 40: a TransText whose text is the registration line.
			assertTrue(waitFor(l -> l.contains("collector: [40] 0|example||9860|C")), "no registration");
			assertTrue(waitFor(l -> sum(l, "query") >= 2 && sum(l, "update") >= 2), "no counts");

			ClientTest.main(new String[0]);
			// Running ClientTest must leave cache.primary.ttl=1321 in the default TTL conf.
			assertTrue(new String(Files.readAllBytes(db.resolve("agent-example_default_ttl_info.conf")), StandardCharsets.UTF_8).contains("cache.primary.ttl=1321"));

			// NettyTest reads these properties, including the "mananger" keys as spelled, and so
			// sends to the same port.
			System.setProperty("hyperspace.home", Files.createTempDirectory("hs-netty").toString());
			System.setProperty("hyperspace.agent.name", "nettytest");
			System.setProperty("mananger.server.tcp.host", "127.0.0.1");
			System.setProperty("mananger.server.tcp.port", Integer.toString(port));
			NettyTest.main(new String[0]);
			// The first byte is '1' (49), neither 40 nor 22, so the collector prints the 26 bytes
			// raw.
			assertTrue(waitFor(l -> l.contains("collector: [raw 26 bytes] 11111111111111111111111111")), "no NettyTest datagram");
		} finally {
			run.destroy();
			// If the process is still alive after 30 seconds, the test fails.
			assertTrue(run.waitFor(30, TimeUnit.SECONDS), "example did not stop");
			reader.join(10000);
		}
		// A refused connection to 9860 shows that the agent's command port closed with the
		// process.
		assertThrows(IOException.class, () -> new Socket("127.0.0.1", 9860).close());
		// No VerifyError in the output means the JVM accepted every transformed class.
		assertFalse(lines.stream().anyMatch(l -> l.contains("VerifyError")));
	}
}
