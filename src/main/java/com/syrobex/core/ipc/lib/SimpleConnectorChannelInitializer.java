/*
 * Builds the Netty pipeline for each new socket channel on the connecting side. The channel first
 * joins the main channel group. Then metrics, idle-state, chunked-write, protobuf encoder and
 * protobuf decoder handlers are appended, followed by any extra handlers registered for the
 * post-decoder position, the response listener, and any extra handlers for the post-response
 * position. Each handler is taken from its provider once per channel, and a runtime failure during
 * setup is logged against the channel and rethrown.
 */
package com.syrobex.core.ipc.lib;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ListMultimap;
import com.google.inject.Inject;
import com.google.inject.Provider;

import io.netty.channel.ChannelInboundHandler;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.stream.ChunkedWriteHandler;
import io.netty.handler.timeout.IdleStateHandler;

import java.util.Collection;

public class SimpleConnectorChannelInitializer extends ChannelInitializer<SocketChannel> {

	/**
	 * Keys into the reply handler multimap that choose where extra handlers go: PostDecoder right
	 * after the decoder, PostResponseHandler after the response listener at the end of the
	 * pipeline.
	 */
	public static enum SimpleConnectorPipelineOrdering {
		PostDecoder, PostResponseHandler;
	}

	private final Provider<ChannelMetricsHandler> mChannelMetrics;
	private final Provider<IdleStateHandler> mIdleStateHandler;
	private final Provider<MappedProtobufDecoder> mDecoder;
	private final Provider<ChunkedWriteHandler> mChunkWriter;
	private final Provider<MappedProtobufEncoder> mEncoder;
	private final Provider<SimpleResponseListenerHandler> mResponseListener;
	/**
	 * Extra inbound handlers grouped by pipeline position, keyed by Enum<?> so enum constants of
	 * any type can be keys; within a key the list keeps registration order, and that order becomes
	 * pipeline order.
	 */
	private final ListMultimap<Enum<?>, Provider<ChannelInboundHandler>> mReplyHandlerMap;
	private final AnnotatedChannelGroup mMainChannelGroup;
	private final ChannelExceptionLogger mChanelExceptionLogger;

	@Inject
	SimpleConnectorChannelInitializer(Provider<ChannelMetricsHandler> channelMetrics,
									  Provider<IdleStateHandler> idleStateHandler,
									  Provider<ChunkedWriteHandler> chunkWriter,
									  Provider<MappedProtobufEncoder> encoder,
									  Provider<MappedProtobufDecoder> decoder,
									  Provider<SimpleResponseListenerHandler> responseListener,
									  ListMultimap<Enum<?>, Provider<ChannelInboundHandler>> replyHandlerMap,
									  @MainChannelGroup AnnotatedChannelGroup mainChannelGroup,
									  ChannelExceptionLogger chanelExceptionLogger) {
		this.mChannelMetrics = checkNotNull(channelMetrics);
		this.mIdleStateHandler = checkNotNull(idleStateHandler);
		this.mDecoder = checkNotNull(decoder);
		this.mChunkWriter = checkNotNull(chunkWriter);
		this.mEncoder = checkNotNull(encoder);
		this.mResponseListener = checkNotNull(responseListener);
		this.mReplyHandlerMap = checkNotNull(replyHandlerMap);
		this.mMainChannelGroup = checkNotNull(mainChannelGroup);
		this.mChanelExceptionLogger = checkNotNull(chanelExceptionLogger);
	}

	@Override
	protected void initChannel(SocketChannel channel) {
		// Any RuntimeException from setup is logged with the channel and then rethrown, so the
		// failure still reaches ChannelInitializer's own handling instead of being swallowed here.
		try {
			tryInitChannel(channel);
		}
		catch(RuntimeException t) {
			mChanelExceptionLogger.log(channel, t);
			throw t;
		}
	}

	private void tryInitChannel(SocketChannel channel) {
		// The channel joins the group before any handler is added, so it is tracked even if a
		// later addLast throws.
		mMainChannelGroup.add(channel);
		ChannelPipeline pipeline = channel.pipeline();
		// Names are prefixed with the class's simple name, e.g.
		// "SimpleConnectorChannelInitializer.decoder"; addLast throws IllegalArgumentException if
		// a name is already used in the pipeline.
		String simpleName = getClass().getSimpleName();
		pipeline.addLast(simpleName + ".channelMetrics", mChannelMetrics.get());
		pipeline.addLast(simpleName + ".idleState", mIdleStateHandler.get());
		pipeline.addLast(simpleName + ".chunkWriter", mChunkWriter.get());
		// Inbound events visit handlers in the order added and outbound writes in reverse, so
		// replies written by later handlers pass through the encoder and then the chunk writer.
		pipeline.addLast(simpleName + ".encoder", mEncoder.get());
		pipeline.addLast(simpleName + ".decoder", mDecoder.get());
		insertHandlers(SimpleConnectorPipelineOrdering.PostDecoder, pipeline, simpleName);
		pipeline.addLast(simpleName + ".responseHandler", mResponseListener.get());
		insertHandlers(SimpleConnectorPipelineOrdering.PostResponseHandler, pipeline, simpleName);
	}

	// Appends the extra handlers registered for the given position in the pipeline
	private void insertHandlers(SimpleConnectorPipelineOrdering ordering, ChannelPipeline pipeline,
			String simpleName) {
		// ListMultimap.get returns an empty list for a missing key, so this check only skips an
		// empty loop.
		if (!mReplyHandlerMap.containsKey(ordering)) {
			return;
		}
		Collection<Provider<ChannelInboundHandler>> replyHandlers = mReplyHandlerMap.get(ordering);
		for (Provider<ChannelInboundHandler> replyHandler : replyHandlers) {
			ChannelInboundHandler handler = replyHandler.get();
			// Named after the handler's class, so registering two handlers of the same class
			// across both positions makes the second addLast throw on the duplicate name.
			pipeline.addLast(simpleName + "." + handler.getClass().getSimpleName(), handler);
		}
	}
}
