package com.syrobex.core.ipc.lib;

import com.syrobex.common.utilities.lib.CommonStructures;
import com.syrobex.common.utilities.lib.CommonStructures.RequestInfo;

import io.netty.channel.Channel;

/**
 * Interface for a class capable of generating immediate futures.
 *
 */
public interface ImmediateRpcReplyFutureFactory {

	/**
	 * Returns an immediate {@link RpcReplyFuture} tied to the specified
	 * {@link CommonStructures.RequestInfo} and channel.
	 * 
	 * @param futureType
	 *            type of future to return
	 * @param requestInfo
	 *            info of the request that the future is tied to
	 * @param channel
	 *            channel the request was sent to
	 * @return immediate {@link RpcReplyFuture} where {@link RpcReplyFuture#get()} will always execute immediately and
	 *         return a void result
	 */
	<F extends RpcReplyFuture<Void, F>> F returnVoid(Class<? extends F> futureType, RequestInfo requestInfo,
			Channel channel);

	/**
	 * Returns an immediate {@link RpcReplyFuture} tied to the specified {@link CommonStructures.RequestInfo} and
	 * channel.
	 * 
	 * @param futureType
	 *            type of future to return
	 * @param requestInfo
	 *            info of the request the future is tied to
	 * @param channel
	 *            channel the request was sent to
	 * @param result
	 *            result to return when {@link RpcReplyFuture#get()} is called
	 * @return immediate {@link RpcReplyFuture} where {@link RpcReplyFuture#get()} will always execute immediately and
	 *         return result
	 */
	<T, F extends RpcReplyFuture<T, F>> F returnValue(Class<? extends F> futureType, RequestInfo requestInfo,
			Channel channel, T result);

	/**
	 * Returns an immediate {@link RpcReplyFuture} tied to the specified {@link CommonStructures.RequestInfo} and
	 * channel.
	 * 
	 * @param futureType
	 *            type of future to return
	 * @param requestInfo
	 *            info of the request the future is tied to
	 * @param channel
	 *            channel the request was sent to
	 * @param exception
	 *            exception to throw when {@link RpcReplyFuture#get()} is called
	 * @return immediate {@link RpcReplyFuture} where {@link RpcReplyFuture#get()} will always execute immediately &
	 *         throw exception
	 */
	<F extends RpcReplyFuture<?, F>> F throwException(Class<? extends F> futureType, RequestInfo requestInfo,
			Channel channel, Exception exception);

	/**
	 * Returns an immediate {@link RpcReplyFuture} tied to the specified {@link CommonStructures.RequestInfo} and
	 * channel. It is similar to {@link #returnVoid(Class, CommonStructures.RequestInfo, Channel)} but with additional
	 * guarantees concerning business exceptions, see {@link NoBusinessErrorReplyFuture}.
	 * 
	 * @param requestInfo
	 *            info of the request the future is tied to
	 * @param channel
	 *            channel the request was sent to
	 * @return immediate {@link NoBusinessErrorReplyFuture} where {@link RpcReplyFuture#get()} will always execute
	 *         immediately and return void.
	 */
	NoBusinessErrorReplyFuture<Void> returnVoidNoBusinessError(RequestInfo requestInfo, Channel channel);

	/**
	 * Returns an immediate {@link RpcReplyFuture} tied to the specified {@link CommonStructures.RequestInfo} and
	 * channel. It is similar to {@link #returnValue(Class, CommonStructures.RequestInfo, Channel, Object)} but with
	 * additional guarantees concerning business exceptions, see {@link NoBusinessErrorReplyFuture}.
	 * 
	 * @param requestInfo
	 *            info of the request the future is tied to
	 * @param channel
	 *            channel the request was sent to
	 * @param result
	 *            result to return when {@link RpcReplyFuture#get()} is called
	 * @return immediate {@link RpcReplyFuture} where {@link RpcReplyFuture#get()} will always execute immediately and
	 *         return result
	 */
	<T> NoBusinessErrorReplyFuture<T> returnValueNotBusinessError(RequestInfo requestInfo, Channel channel, T result);
}
