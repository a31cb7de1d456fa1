package com.dalsalix.stubs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * 매니저 대역(stand-in). 실제 매니저는 다른 서버들을 지휘하는 서버라 다시 만들지 않는다.
 * <pre>
 * ManagerStub &lt;port&gt; &lt;folder&gt;          요청 DEFAULT_INFO#n, SQLID_TTL_INFO#n, EVICTION_VALUE_INFO#n 에
 *                                      folder 의 같은 이름 파일 내용으로, 없으면 FAIL 로 답한다.
 * ManagerStub send &lt;port&gt; &lt;line&gt;...    에이전트(127.0.0.1:port)에 명령 하나(줄은 \n 으로 잇는다)를 보내고 답을 출력한다.
 * </pre>
 * 에이전트와 같은 형식(writeUTF/readUTF)이다.
 */
public class ManagerStub {

	public static void main(String[] args) throws Exception {
		if ("send".equals(args[0])) {
			StringBuilder cmd = new StringBuilder();
			for (int i = 2; i < args.length; i++) {
				cmd.append(args[i]).append("\n");
			}
			try (Socket s = new Socket("127.0.0.1", Integer.parseInt(args[1]))) {
				new DataOutputStream(s.getOutputStream()).writeUTF(cmd.toString());
				System.out.println(new DataInputStream(s.getInputStream()).readUTF());
			}
			return;
		}
		Path folder = Paths.get(args[1]);
		try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]))) {
			System.out.println("manager: listening on " + args[0]);
			while (true) {
				try (Socket s = server.accept()) {
					String request = new DataInputStream(s.getInputStream()).readUTF();
					Path file = folder.resolve(request.split("#")[0]);
					String reply = Files.isRegularFile(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : "FAIL";
					new DataOutputStream(s.getOutputStream()).writeUTF(reply);
					System.out.println("manager: " + request + " -> " + (reply.equals("FAIL") ? "FAIL" : file));
				} catch (Exception e) {
					System.out.println("manager: " + e);
				}
			}
		}
	}
}
