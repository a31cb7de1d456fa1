/*
 * Prints every datagram received on the UDP port in args[0]; decode reads type-40 payloads as
 * TransText, type-22 as a serialized QueryAggregate array, and others as raw text.
 */
package com.dalsalix.stubs;

import com.dalsalix.common.data.bucket.QueryAggregate;
import com.dalsalix.common.data.bucket.TransText;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.ObjectInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * 수집서버(collector) 대역(stand-in): 주어진 UDP 포트로 받은 데이터그램을 하나씩 출력한다.
 * 타입 40 은 TransText, 22 는 ByteUtil 이 쓴 QueryAggregate[] 로 읽고, 나머지는 그대로 출력한다.
 * <pre>
 * CollectorStub &lt;port&gt;
 * </pre>
 */
public class CollectorStub {

	public static void main(String[] args) throws Exception {
		try (DatagramSocket socket = new DatagramSocket(Integer.parseInt(args[0]))) {
			System.out.println("collector: listening on " + args[0]);
			byte[] buf = new byte[65535];
			while (true) {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				socket.receive(p);
				System.out.println("collector: " + decode(p.getData(), p.getLength()));
			}
		}
	}

	static String decode(byte[] data, int length) {
		try {
			if (data[0] == 40) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, 1, length - 1));
				return "[40] " + new TransText().readStream(in).text;
			}
			if (data[0] == 22) {
				StringBuilder sb = new StringBuilder("[22]");
				for (QueryAggregate qa : (QueryAggregate[]) new ObjectInputStream(new ByteArrayInputStream(data, 1, length - 1)).readObject()) {
					sb.append(" {time=").append(qa.time).append(" service_no=").append(qa.service_no).append(" total=").append(qa.total)
							.append(" query=").append(qa.query).append(" update=").append(qa.update).append('}');
				}
				return sb.toString();
			}
		} catch (Exception e) {
			return "[" + data[0] + "] undecodable: " + e;
		}
		return "[raw " + length + " bytes] " + new String(data, 0, length, java.nio.charset.StandardCharsets.ISO_8859_1);
	}
}
