/*
 * Netty initializer for client-side local channels. Each new channel is added to the main channel
 * group and gets its own pipeline of idle detection, chunked writing, protobuf encoding and
 * decoding, and response listening. Handlers come from providers, so each channel gets separate
 * instances; the decoder keeps per-connection parsing state. Any runtime failure during setup is
 * logged against the channel, then rethrown.
 */
package com.syrobex.core.ipc.lib;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.google.inject.Provider;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.local.LocalChannel;
import io.netty.handler.stream.ChunkedWriteHandler;
import io.netty.handler.timeout.IdleStateHandler;

public class LocalConnectorChannelInitializer extends ChannelInitializer<LocalChannel> {

    /**
     * Providers rather than handler instances, because stateful handlers must not be shared
     * between channels.
     */
    private final Provider<IdleStateHandler> mIdleStateHandler;
    private final Provider<MappedProtobufDecoder> mDecoder;
    private final Provider<ChunkedWriteHandler> mChunkWriter;
    private final Provider<MappedProtobufEncoder> mEncoder;
    private final Provider<SimpleResponseListenerHandler> mResponseListener;
    private final AnnotatedChannelGroup mMainChannelGroup;
    private final ChannelExceptionLogger mChanelExceptionLogger;

    @Inject
    LocalConnectorChannelInitializer(
            Provider<IdleStateHandler> idleStateHandler,
            Provider<ChunkedWriteHandler> chunckWriter,
            Provider<MappedProtobufEncoder> encoder,
            Provider<MappedProtobufDecoder> decoder,
            Provider<SimpleResponseListenerHandler> responseListener,
            @MainChannelGroup AnnotatedChannelGroup mainChannelGroup,
            ChannelExceptionLogger chanelExceptionLogger) {

        mIdleStateHandler = Preconditions.checkNotNull(idleStateHandler);
        mDecoder = Preconditions.checkNotNull(decoder);
        mChunkWriter = Preconditions.checkNotNull(chunckWriter);
        mEncoder = Preconditions.checkNotNull(encoder);
        mResponseListener = Preconditions.checkNotNull(responseListener);
        mMainChannelGroup = Preconditions.checkNotNull(mainChannelGroup);
        mChanelExceptionLogger = Preconditions.checkNotNull(chanelExceptionLogger);
    }

    @Override
    protected void initChannel(LocalChannel channel) {
        try {
            tryInitChannel(channel);
        } catch (RuntimeException e) {
            mChanelExceptionLogger.log(channel, e);
            // Rethrown after logging so Netty still sees the failure and handles it as it normally
            // would.
            throw e;
        }
    }

    private void tryInitChannel(LocalChannel channel) {
        mMainChannelGroup.add(channel);
        ChannelPipeline pipeline = channel.pipeline();
        // A common prefix yields names such as "LocalConnectorChannelInitializer.decoder", unique
        // within the pipeline; addLast rejects duplicate names.
        String handlerNamePrefix = getClass().getSimpleName();
        // Order matters. Inbound data passes idle state, then decoder, then response handler.
        // Outbound writes travel backward through encoder, chunk writer and idle state.
        pipeline.addLast(handlerNamePrefix + ".idleState", mIdleStateHandler.get());
        pipeline.addLast(handlerNamePrefix + ".chunkWriter", mChunkWriter.get());
        pipeline.addLast(handlerNamePrefix + ".encoder", mEncoder.get());
        pipeline.addLast(handlerNamePrefix + ".decoder", mDecoder.get());
        pipeline.addLast(handlerNamePrefix + ".responseHandler", mResponseListener.get());
    }
}
