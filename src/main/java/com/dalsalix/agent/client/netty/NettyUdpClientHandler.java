/*
 * Netty handler for the UDP channel. It drains each incoming datagram into a byte array, keeps the
 * active context in a public field, and on any error prints it and closes the channel.
 */
package com.dalsalix.agent.client.netty;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.DatagramPacket;

public class NettyUdpClientHandler extends SimpleChannelInboundHandler<DatagramPacket> {
	
	public ChannelHandlerContext context = null;
	

    @Override
    public void channelRead0(ChannelHandlerContext ctx, DatagramPacket msg) throws Exception {
        // Read the packet content; the data is not used further
    	byte[] bytes = new byte[msg.content().readableBytes()];
    	msg.content().readBytes(bytes);
        
    }
    
    
    /**
     * Stores the context of the channel that became active, replacing any earlier one.
     */
    public void channelActive(ChannelHandlerContext ctx) {
    	
    	context = ctx;
    	
    }
    
    
    

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        cause.printStackTrace();
        ctx.close();
    }
}
