/*
 * Builds the Netty pipeline for each new script connection. The channel is first registered in the
 * main channel group. It then gets handler instances from the injected providers, appended in this
 * order: chunked writer, encoder, decoder, script response handler, exception handler. Each
 * handler name is prefixed with this class's simple name, giving it a distinct name within the
 * pipeline.
 */
package com.syrobex.core.ipc.lib;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.inject.Inject;
import com.google.inject.Provider;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.group.ChannelGroup;
import io.netty.handler.stream.ChunkedWriteHandler;

public class ScriptConnectorChannelInitializer extends ChannelInitializer<Channel> {

    @Inject
    ScriptConnectorChannelInitializer(Provider<MappedProtobufDecoder> decoder, Provider<ChunkedWriteHandler> chunckWriter,
                                      Provider<MappedProtobufEncoder> encoder, Provider<ScriptResponseHandler> handler,
                                      Provider<CloseOnChannelExceptionHandler> exceptionHandler,
                                      @MainChannelGroup AnnotatedChannelGroup mainChannels) {
        mDecoder = checkNotNull(decoder);
        mChunkWriter = checkNotNull(chunckWriter);
        mEncoder = checkNotNull(encoder);
        mHandler = checkNotNull(handler);
        mExceptionHandler = checkNotNull(exceptionHandler);
        mMainChannels = checkNotNull(mainChannels);
    }

    @Override
    protected void initChannel(final Channel channel) {
        // Registering before the pipeline is built means code holding the main channel group can
        // reach or close each channel that passes through this initializer.
        mMainChannels.add(channel);

        final ChannelPipeline pipeline = channel.pipeline();
        final String clz = this.getClass().getSimpleName();

        // get() is called per channel, so stateful handlers are shared between connections only if
        // their Guice binding is scoped that way.
        pipeline.addLast(clz + ".chunkWriter",      (ChannelHandler) mChunkWriter.get());

        // Outbound writes travel from tail to head, so messages written by later handlers pass the
        // encoder before the chunked writer. Inbound reads travel head to tail, reaching the
        // decoder before the script handler.
        pipeline.addLast(clz + ".encoder",          (ChannelHandler) mEncoder.get());
        pipeline.addLast(clz + ".decoder",          (ChannelHandler) mDecoder.get());

        pipeline.addLast(clz + ".scriptHandler",    (ChannelHandler) mHandler.get());
        // Added last, so it sees exceptions that earlier handlers pass along the pipeline.
        pipeline.addLast(clz + ".exceptionHandler", (ChannelHandler) mExceptionHandler.get());
    }

    private final Provider<MappedProtobufDecoder>          mDecoder;
    private final Provider<ChunkedWriteHandler>            mChunkWriter;
    private final Provider<MappedProtobufEncoder>          mEncoder;
    private final Provider<ScriptResponseHandler>          mHandler;
    private final ChannelGroup                             mMainChannels;
    private Provider<CloseOnChannelExceptionHandler>       mExceptionHandler;
}
