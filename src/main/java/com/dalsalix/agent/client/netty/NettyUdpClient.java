package com.dalsalix.agent.client.netty;

import java.net.InetSocketAddress;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.DatagramPacket;
import io.netty.channel.socket.nio.NioDatagramChannel;
import io.netty.util.concurrent.DefaultThreadFactory;

/**
 * 수집서버(collector)로 UDP 데이터그램을 보내는 Netty 클라이언트.
 * 생성만으로는 아무것도 보내지 않으며, start() 전에 sendMessage 가 불리면 그때 시작한다.
 * 쓰레드는 데몬이라 호스트 JVM 종료를 막지 않는다.
 */
public class NettyUdpClient implements NetworkClient {

	private InetSocketAddress collector;
	private EventLoopGroup group;
	private Channel channel;

	public NettyUdpClient(String host, int port) {
		this.collector = new InetSocketAddress(host, port);
	}

	@Override
	public synchronized void start() {
		if (channel != null) {
			return;
		}
		group = new NioEventLoopGroup(1, new DefaultThreadFactory("hyperspace-udp", true));
		channel = new Bootstrap().group(group).channel(NioDatagramChannel.class)
				.handler(new NettyUdpClientHandler()).bind(0).syncUninterruptibly().channel();
	}

	@Override
	public synchronized void stop() {
		if (channel != null) {
			channel.close().syncUninterruptibly();
			group.shutdownGracefully();
			channel = null;
			group = null;
		}
	}

	/**
	 * 스케줄러에서도 호출되므로 예외를 밖으로 던지지 않는다.
	 */
	@Override
	public synchronized void sendMessage(byte[] msg) {
		try {
			start();
			channel.writeAndFlush(new DatagramPacket(Unpooled.wrappedBuffer(msg), collector)).syncUninterruptibly();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
