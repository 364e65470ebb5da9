/*
 * Binds a server socket channel of type T for a port configuration, throwing AddressBindException
 * when binding fails; TYPE is a Guice TypeLiteral for the wildcard type.
 */
package com.syrobex.core.ipc.lib;

import com.google.inject.TypeLiteral;
import com.syrobex.common.utilities.lib.CommonStructures;

import io.netty.channel.socket.ServerSocketChannel;

public interface SocketAcceptor<T extends ServerSocketChannel> {
	public static final TypeLiteral<SocketAcceptor<?>> TYPE = new TypeLiteral<SocketAcceptor<?>>(){};
	
	@SuppressWarnings("javadoc")
	T bind(CommonStructures.PortConfiguration portConfiguration)
		throws AddressBindException;
}
