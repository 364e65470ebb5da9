/*
 * Supplies ClientConnection with its parts: a RemoteVrsProxyClient built from the connection
 * parameters and listener, and for each established connection a single stream session bound to
 * its channel.
 */
package com.syrobex.volumerendering.lib.client;

import com.google.common.collect.ImmutableList;
import com.syrobex.lib.waveletclient.ProxyConnectionParameters;
import com.syrobex.volumerendering.lib.client.fovia.FoviaClientSession;
import com.syrobex.volumerendering.service.protocol.DefaultCommunicationChannelProvider;

import java.util.List;
import java.util.UUID;

import org.jboss.netty.channel.Channel;

public class ClientStreamSessionFactory implements ClientConnection.ClientConnectionFactory {
	private static final int READ_BUFFER_SIZE = 1 << 19; // 512 kb
	private static final int WRITE_BUFFER_SIZE = 1 << 13; // 8kb

	@Override
	public List createSessions(Channel channel, UUID connectionId) {
		return ImmutableList.of(new FoviaClientSession(connectionId, new DefaultCommunicationChannelProvider(channel),
				READ_BUFFER_SIZE, WRITE_BUFFER_SIZE));
	}

	@Override
	public VrsProxyClient createVrsProxyClient(ProxyConnectionParameters connectionParameters,
			ProxyConnectionListener connectionListener) {
		return new RemoteVrsProxyClient(connectionParameters, connectionListener);
	}

}
