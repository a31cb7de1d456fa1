/*
 * Lazily builds one shared UDP client from the collector.udp.server host and port settings. If
 * construction fails, the error is printed, null is returned, and the next call tries again.
 */
package com.dalsalix.agent.client.netty;

import com.dalsalix.agent.common.Config;

public class NettyUdpApi {

	public static NetworkClient networkClient;
	
	public static NetworkClient getInstance() {
		
		if(networkClient == null) {
			
			try {
				networkClient = new NettyUdpClient(Config.getString("collector.udp.server.host"), Config.getInt("collector.udp.server.port"));
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		}
		
		return networkClient;
	}
	
	
	
}
