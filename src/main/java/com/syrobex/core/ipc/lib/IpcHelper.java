package com.syrobex.core.ipc.lib;

import com.google.common.base.Optional;
import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.syrobex.common.utilities.lib.CommonStructures;
import com.syrobex.common.utilities.lib.MessageReceivedIdGenerator;
import com.syrobex.common.utilities.lib.ProtobufAndMetadata;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandler;
import io.netty.channel.ServerChannel;

import java.net.SocketAddress;
import java.util.concurrent.Executor;

/**
 * Meant to encode complex ipc interactions.
 */
public interface IpcHelper {

	/**
	 * Interprets the results of a bind operation, throwing if it failed for some reason.
	 *
	 * @param bind
	 *            A ChannelFuture returned from a Bootstrap bind
	 * @param address
	 *            The address used in a bind request
	 * @return the bound channel, allows ChannelFuture to be disposed
	 * @throws AddressBindException
	 *             if the attempt to bind fails for some reason
	 */
	<C extends ServerChannel> C interpretBind(ChannelFuture bind, SocketAddress address) throws AddressBindException;

	/**
	 * Write the provided message to the channel, placing a listener that will log and rethrow any exceptions that occur
	 * while encoding/flushing data to the channel.
	 *
	 * @return A ChannelFuture for the write
	 */
	ChannelFuture writeWithThrowingListener(Channel channel, Object message);

	/**
	 * Return a ChannelInboundHandler that will delegate to handler.messageReceived() on an executor-managed thread.
	 */
	ChannelInboundHandler newExecutionHandler(AtlasChannelInboundHandler<?> handler, Executor executor,
			MessageReceivedIdGenerator<?> uriSupplier);

	/**
	 * Checks that the event belongs to the channel of the given context.
	 */
	void assertEventChannel(ChannelHandlerContext context, ServiceInvocationContext.ServiceInvocationChannelEvent event);

	/**
	 * Sends a failure reply for the event, built from the given cause.
	 */
	void writeFailureResponse(ServiceInvocationContext.ServiceInvocationChannelEvent event, Throwable cause);

	/**
	 * Builds labels for a request received by an acceptor; each optional part may be absent.
	 */
	public String[] baseAcceptorLabels(CommonStructures.CommandMetadata metadata, Optional<String> operationName,
			Optional<Descriptors.Descriptor> protoType, Optional<Message> message);

	/**
	 * Builds labels for a request sent by a connector.
	 */
	public String[] baseConnectorEmissionLabels(ProtobufAndMetadata request, Optional<String> operationName);

	/**
	 * Builds labels for a reply received by a connector; the request, the response, or both may be
	 * absent.
	 */
	public String[] baseConnectorReceptionLabels(Optional<ProtobufAndMetadata> request,
			Optional<ProtobufAndMetadata> response, Optional<String> operationName);

	/**
	 * Returns the labels with the class of the throwable added to them.
	 */
	public String[] appendThrowableClass(String[] labels, Throwable throwable);

	/**
	 * Returns the labels with the error class from the response info added to them.
	 */
	public String[] appendErrorClass(String[] labels, CommonStructures.ResponseInfo responseInfo);

	/**
	 * Returns the labels with each of the given contents added as a simple label.
	 */
	public String[] appendSimpleLabel(String[] labels, Object... simpleLabelContents);

	/**
	 * Generally associates with channel the value provided.
	 */
	void setChannelTag(Channel channel, String tag);

	/**
	 * Retrieves the tag for the channel or absent if none exists
	 */
	Optional<String> getChannelTag(Channel channel);

	/**
	 * Retrieves and removes the tag associated with channel.
	 *
	 * @return The value associated with the channel, if present
	 */
	Optional<String> removeChannelTagIfPresent(Channel channel);

}
