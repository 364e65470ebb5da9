package com.syrobex.core.ipc.lib;

import io.netty.channel.ChannelFuture;

import java.net.SocketAddress;

/**
 * Helper class allows client code to conveniently initiate connections without having to explicitly consume the ipc
 * internals, but rather to merely provide behavior.
 */
public interface IpcConnector {

	/**
	 * Establish a channel connection to the provided address.
	 *
	 * @param remoteAddress
	 *            The address to connect to
	 * @return A future that will complete with success or failure when the connection is established
	 */
	ChannelFuture connect(SocketAddress remoteAddress);
}
