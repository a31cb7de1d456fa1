package com.dalsalix.agent.common;

import com.dalsalix.agent.client.HyperCacheStatusChecker;
import com.dalsalix.agent.client.netty.NettyUdpApi;
import com.dalsalix.agent.server.HyperSpaceAgentTcpServer;

public class ServletInitTask extends Thread {
	public static boolean isInit = false;
	static HyperSpaceAgentTcpServer agentTcpServer = null;
	
	/**
	 * isInit is set even when startup threw, so a failed start is not retried. The real-time flag
	 * is set on every call, including repeat calls.
	 */
	public static void init() {
		if(!isInit) {
			try {
				//TCP 서버 실행
				agentTcpServer = new HyperSpaceAgentTcpServer(Config.getInt("agent.server.tcp.port")); 
				agentTcpServer.start();
					
				//UDP 소켓 실행
				NettyUdpApi.getInstance().start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			isInit = true;	
		}
		//리얼타임 첫번째 모니터링 전송 OFF , true 일경우 OFF 
		HyperCacheStatusChecker.setRealTimeFirstCacheOnOff(true);
	}
	
	/**
	 * If init never created the TCP server, only the UDP client is stopped.
	 */
	public static void shutdown() {
		try {
			if(agentTcpServer != null) agentTcpServer.shutdown();
			NettyUdpApi.getInstance().stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
