/*
 * Lifecycle of a client that is started, sends raw bytes, and is then stopped.
 */
package com.dalsalix.agent.client.netty;

public interface NetworkClient {

	public void start();
	public void stop();
	
	public void sendMessage(byte[] msg);
}
