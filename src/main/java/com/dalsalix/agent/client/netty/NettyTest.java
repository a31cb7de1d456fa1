/*
 * Sends one fixed byte message through the shared client from NettyUdpApi, between start and stop.
 */
package com.dalsalix.agent.client.netty;

public class NettyTest {

	public static void main(String[] args) {
		
		
		new NettyUdpClient("203.0.113.27",8901);
		NettyUdpApi.getInstance().start();
		
		String msg = "11111111111111111111111111";
		NettyUdpApi.getInstance().sendMessage(msg.getBytes());
		NettyUdpApi.getInstance().stop();
		
	}

}
