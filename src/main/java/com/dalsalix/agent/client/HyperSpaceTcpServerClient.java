/*
 * Sends one message and returns the one reply, opening a new socket for each call and closing it
 * even on failure.
 */
package com.dalsalix.agent.client;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * 매니저 TCP 서버로 요청 하나를 보내고 응답 하나를 받는 클라이언트 (writeUTF/readUTF)
 */
public class HyperSpaceTcpServerClient {

	private String host;
	private int port;

	public HyperSpaceTcpServerClient(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String send(String msg) throws IOException {
		Socket socket = new Socket(host, port);
		try {
			DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
			DataInputStream dis = new DataInputStream(socket.getInputStream());
			// writeUTF adds a two-byte length prefix, so the encoded message must fit in 65535
			// bytes; the server must answer in readUTF's format.
			dos.writeUTF(msg);
			dos.flush();
			return dis.readUTF();
		} finally {
			socket.close();
		}
	}
}
