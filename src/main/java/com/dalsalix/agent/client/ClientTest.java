/*
 * Manual test client. It connects to a local port, sends one UTF string made of two
 * newline-terminated lines (a Const code, then a pipe-separated record), and blocks until one UTF
 * reply arrives.
 */
package com.dalsalix.agent.client;

import com.dalsalix.agent.common.Const;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

public class ClientTest {

	public static void main(String[] args) throws UnknownHostException, IOException {

		Socket s = new Socket("localhost", 9860);
		DataInputStream dis = new DataInputStream(s.getInputStream());
		DataOutputStream dos = new DataOutputStream(s.getOutputStream());
		StringBuilder sb = new StringBuilder();
		sb.append(Const.SEND_AGENT_DIVI_CD_DEFAULT_LIFE_CYCLE + "\n");
		
		sb.append("1321"+"|Y|2134|Y"+"\n");
		
		dos.writeUTF(sb.toString());
		dis.readUTF();
		
	}

}
