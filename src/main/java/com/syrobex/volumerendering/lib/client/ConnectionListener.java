/*
 * Callbacks for the client pipeline: one supplies message consumers by stream type, three report
 * connection, disconnection and errors.
 */
package com.syrobex.volumerendering.lib.client;

import com.syrobex.volumerendering.service.protocol.MessageDispatcher.ConsumerProvider;

import java.util.UUID;

import org.jboss.netty.channel.Channel;

public interface ConnectionListener {
	ConsumerProvider getMessageConsumerProvider();

	void connectionEstablished(Channel channel, UUID connectionId);

	void disconnected();

	void exception(Throwable throwable);
}
