package com.dalsalix.agent.server;

import com.dalsalix.agent.common.Config;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HyperSpaceAgentTcpServer extends Thread {
    private ServerSocket serverSocket;
    private Socket       socket;

    ExecutorService pool = null;

    /**
     * 하이퍼 스페이스 소켓 생성자<br>
     * 
     * @throws Exception
     */
    public HyperSpaceAgentTcpServer() throws Exception {
        this(0);
    }

    /**
     * 하이퍼 스페이스 소켓 쓰레드 생성자<br>
     * <br>
     * 
     * @param port
     * @throws Exception
     */
    public HyperSpaceAgentTcpServer(int port) throws Exception {
        try {
            if (port == 0)
                port = Config.getInt("agent.tcp.port");
            if (serverSocket == null)
                serverSocket = new ServerSocket(port);
        } catch (Exception e) {
            throw e;
        }
    }

    private boolean stopped = false;

    public void shutdown() {
        try {
            stopped = true;
            // accept 에서 기다리는 쓰레드를 깨우고 포트를 놓는다.
            serverSocket.close();
            pool.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        pool = Executors.newFixedThreadPool(2);

        try {
            // 참여자가 접속 및 인터럽트 대기
            while (!stopped) {
                socket = serverSocket.accept();
                WriteWorker worker = new WriteWorker(socket);
                pool.execute(worker);
            }

            // 인터럽트된 경우 exception을 던져 catch에서 pool을 shutdown 한다
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }

        } catch (Exception e) {
            pool.shutdown();

            // shutdown() 이 서버 소켓을 닫아 accept 가 끝난 경우는 오류가 아니다.
            if (!stopped)
                e.printStackTrace();
            if (socket != null)
                try {
                    socket.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
        }
    }
}
