/*
 * Builds the pipeline for channels on the forwarding path. The channel joins the main channel
 * group, then idle-state, chunked-write, protobuf encoder, metadata-only decoder and proxying
 * handlers are appended. After those come extra handlers for the post-proxying position, the
 * response listener, extra handlers for the post-response position, and finally an exception
 * handler. Unlike the connector initializer there is no metrics handler, and setup failures are
 * not logged here before propagating.
 */
package com.syrobex.core.ipc.lib;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ListMultimap;
import com.google.inject.Inject;
import com.google.inject.Provider;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInboundHandler;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.stream.ChunkedWriteHandler;
import io.netty.handler.timeout.IdleStateHandler;

import java.util.List;

public class SimpleForwarderChannelInitializer extends ChannelInitializer<Channel> {

	/**
	 * Keys into the reply handler multimap: PostProxyingHandler places extra handlers right after
	 * the proxying handler, PostResponseHandler places them after the response listener but before
	 * the exception handler.
	 */
	public static enum SimpleForwarderPipelineOrdering {
		PostProxyingHandler, PostResponseHandler;
	}

	private final Provider<IdleStateHandler> mIdleStateHandler;
	private final Provider<MappedMetadataOnlyDecoder> mDecoder;
	private final Provider<ChunkedWriteHandler> mChunkWriter;
	private final Provider<MappedProtobufEncoder> mEncoder;
	private final Provider<ProxyingHandler> mProxyingHandler;
	private final Provider<SimpleResponseListenerHandler> mResponseListener;
	/**
	 * Same multimap shape as the connector initializer uses; only keys of this class's ordering
	 * enum are read here, so entries under other enum types are ignored.
	 */
	private final ListMultimap<Enum<?>, Provider<ChannelInboundHandler>> mReplyHandlerMap;
	private final Provider<CloseOnChannelExceptionHandler> mExceptionHandler;
	private final AnnotatedChannelGroup mMainChannels;

	@Inject
	SimpleForwarderChannelInitializer(Provider<IdleStateHandler> idleStateHandler,
									  Provider<MappedMetadataOnlyDecoder> decoder,
									  Provider<ChunkedWriteHandler> chunkWriter,
									  Provider<MappedProtobufEncoder> encoder,
									  Provider<SimpleResponseListenerHandler> responseListener,
									  Provider<ProxyingHandler> proxyingHandler,
									  ListMultimap<Enum<?>, Provider<ChannelInboundHandler>> replyHandlerMap,
									  Provider<CloseOnChannelExceptionHandler> exceptionHandler,
									  @MainChannelGroup AnnotatedChannelGroup mainChannels) {
		this.mProxyingHandler = checkNotNull(proxyingHandler);
		this.mIdleStateHandler = checkNotNull(idleStateHandler);
		this.mDecoder = checkNotNull(decoder);
		this.mChunkWriter = checkNotNull(chunkWriter);
		this.mEncoder = checkNotNull(encoder);
		this.mResponseListener = checkNotNull(responseListener);
		this.mReplyHandlerMap = checkNotNull(replyHandlerMap);
		this.mExceptionHandler = checkNotNull(exceptionHandler);
		this.mMainChannels = checkNotNull(mainChannels);

	}

	@Override
	protected void initChannel(Channel channel) {
		// Added to the group before the pipeline is built, so the channel is tracked even if setup
		// later throws.
		mMainChannels.add(channel);
		ChannelPipeline pipeline = channel.pipeline();
		String simpleName = getClass().getSimpleName();

		pipeline.addLast(simpleName + ".idleState", mIdleStateHandler.get());
		pipeline.addLast(simpleName + ".chunkWriter", mChunkWriter.get());
		pipeline.addLast(simpleName + ".encoder", mEncoder.get());
		// Inbound data flows in the order handlers are added, so the proxying handler receives
		// what this decoder produced.
		pipeline.addLast(simpleName + ".decoder", mDecoder.get());
		pipeline.addLast(simpleName + ".proxyingHandler", mProxyingHandler.get());
		insertHandlers(SimpleForwarderPipelineOrdering.PostProxyingHandler, pipeline, simpleName);
		pipeline.addLast(simpleName + ".responseHandler", mResponseListener.get());
		insertHandlers(SimpleForwarderPipelineOrdering.PostResponseHandler, pipeline, simpleName);
		// Added last so that inbound exceptions passed on by every earlier handler, extra handlers
		// included, arrive here.
		pipeline.addLast(simpleName + ".exceptionHandler", mExceptionHandler.get());
	}

	// Appends the extra handlers registered for the given position in the pipeline
	private void insertHandlers(SimpleForwarderPipelineOrdering ordering, ChannelPipeline pipeline,
			String simpleName) {
		// ListMultimap.get yields an empty list for a missing key, so this guard only returns
		// early.
		if (!mReplyHandlerMap.containsKey(ordering)) {
			return;
		}
		List<Provider<ChannelInboundHandler>> replyHandlers = mReplyHandlerMap.get(ordering);
		for (Provider<ChannelInboundHandler> replyHandler : replyHandlers) {
			ChannelInboundHandler handler = replyHandler.get();
			// Named after the handler class; two handlers of the same class would collide, and
			// addLast throws on a duplicate name.
			pipeline.addLast(simpleName + "." + handler.getClass().getSimpleName(), handler);
		}
	}
}
