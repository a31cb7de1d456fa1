/*
 * Uses a loopback DatagramSocket as the collector, adds three counts to the AccumulationSchedule
 * singleton and calls run directly. It then decodes what arrives: a datagram of type 40 carrying
 * pipe-separated text, followed by a datagram of type 22 holding serialized QueryAggregate
 * buckets. Later runs check how many type-40 datagrams are sent and that an empty aggregate sends
 * nothing.
 */
package com.dalsalix.agent.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dalsalix.common.data.bucket.QueryAggregate;
import com.dalsalix.common.data.bucket.TransText;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.ObjectInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * 수집서버 자리에 로컬 UDP 소켓을 두고 스케줄이 보내는 데이터그램을 받는다.
 */
class AccumulationScheduleTest {

	static byte[] receive(DatagramSocket collector) throws Exception {
		// 65535 bytes holds any UDP payload whole; copyOf trims the result to the bytes actually
		// received.
		DatagramPacket p = new DatagramPacket(new byte[65535], 65535);
		collector.receive(p);
		return Arrays.copyOf(p.getData(), p.getLength());
	}

	@Test
	void sendsRegistrationThenCountsPerTimeUnit() throws Exception {
		try (DatagramSocket collector = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			// The timeout makes a missing datagram fail the test instead of hanging it.
			collector.setSoTimeout(5000);
			System.setProperty("hyperspace.home", Files.createTempDirectory("hs").toString());
			System.setProperty("hyperspace.agent.name", "udp");
			System.setProperty("agent.service.no", "3");
			// 매니저 호스트를 주면 수집서버 포트는 매니저 포트를 따른다.
			System.setProperty("mananger.server.tcp.host", "127.0.0.1");
			System.setProperty("mananger.server.tcp.port", Integer.toString(collector.getLocalPort()));

			AccumulationSchedule schedule = AccumulationSchedule.getInstance();
			long now = System.currentTimeMillis();
			schedule.add(now, 4);
			schedule.add(now, 4);
			// Two adds of type 4 and one of type 5, all in the same second, later show up as query
			// 2, update 1 and total 3 in a single bucket.
			schedule.add(now, 5);
			schedule.run();

			byte[] reg = receive(collector);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(reg));
			assertEquals(40, in.readByte());
			// The text holds the service number 3, the agent name udp and 9860.
			assertEquals("3|udp||9860|C", new TransText().readStream(in).text);

			byte[] agg = receive(collector);
			assertEquals(22, agg[0]);
			// The first type byte is skipped; the rest is one serialized array, the layout
			// ByteUtil builds.
			QueryAggregate[] bucket = (QueryAggregate[]) new ObjectInputStream(new ByteArrayInputStream(agg, 1, agg.length - 1)).readObject();
			assertEquals(1, bucket.length);
			assertEquals(2, bucket[0].query);
			assertEquals(1, bucket[0].update);
			assertEquals(3, bucket[0].total);
			assertEquals(3, bucket[0].service_no);
			// The bucket time is rounded down to the whole second, so 12:00:01.750 becomes
			// 12:00:01.000.
			assertEquals(now - now % 1000, bucket[0].time);

			// 등록 신호는 처음 세 번만 보내고, 집계가 비면 아무것도 보내지 않는다.
			schedule.run();
			schedule.run();
			assertEquals(40, receive(collector)[0]);
			assertEquals(40, receive(collector)[0]);
			schedule.run();
			// The shorter timeout keeps this expected silence from slowing the test.
			collector.setSoTimeout(500);
			assertThrows(SocketTimeoutException.class, () -> receive(collector));
		}
	}
}
