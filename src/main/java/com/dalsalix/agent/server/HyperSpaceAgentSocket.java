package com.dalsalix.agent.server;

import com.dalsalix.agent.client.netty.NettyUdpApi;
import com.dalsalix.agent.common.Config;

/**
 * 하이퍼 스페이스 에이전트 소켓 클래스<br>
 * <br>
 * 
 */
public class HyperSpaceAgentSocket extends Thread {
    public static boolean isInit           = false;
    static HyperSpaceAgentTcpServer agentTcpServer = null;

    /**
     * 하이퍼 스페이스 에이전트 소켓 초기화<br>
     * <br>
     * 
     */
    public static void init() {
        if (!isInit) {
            try {
                agentTcpServer = new HyperSpaceAgentTcpServer(Config.getInt("agent.server.tcp.port"));
                agentTcpServer.start();
                //에이전트 서버 UDP 프로토콜 통신시작 netty_udp
                NettyUdpApi.getInstance().start(); 
            } catch (Exception e) {
                e.printStackTrace();
            }
            isInit = true;
        }
    }

    /**
     * 하이퍼 스페이스 에이전트 소켓 종료<br>
     * <br>
     * 
     */
    public static void shutdown() {
        try {
            if (agentTcpServer != null)
                agentTcpServer.shutdown();
            NettyUdpApi.getInstance().stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
