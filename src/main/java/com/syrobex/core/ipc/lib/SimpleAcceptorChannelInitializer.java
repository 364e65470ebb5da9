/*
 * Sets up each accepted channel: it adds the channel to the main channel group, then appends
 * handlers from providers in a fixed order, with the configured pre-invocation handlers and the
 * invocation handler wrapped by IpcHelper to run on the injected executor. Any runtime failure
 * during setup is logged against the channel and then rethrown.
 */
package com.syrobex.core.ipc.lib;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.syrobex.common.utilities.lib.MessageReceivedIdGenerator;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.stream.ChunkedWriteHandler;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * This class will initialize request channels received by a simple acceptor.
 */
public class SimpleAcceptorChannelInitializer extends ChannelInitializer<Channel>
{
   /**
    * Handlers are fetched through providers and get() is called once per initialized channel;
    * whether that yields a new instance depends on the bindings.
    */
   private final Provider<ChannelMetricsHandler> mChannelMetrics;
   private final Provider<MappedProtobufDecoder> mDecoder;
   private final Provider<StreamControlHandler> mStreamControl;
   private final Provider<ChunkedWriteHandler> mChunkWriter;
   private final Provider<MappedProtobufEncoder> mEncoder;
   private final Provider<StreamStateHandler> mStreamState;
   private final Provider<InvocationReceivedHandler> mInvocationReceivedHandler;
   private final Provider<NotifierHandler> mNotifier;
   private final Provider<CloseOnChannelExceptionHandler> mExceptionHandler;
   /**
    * List order becomes pipeline order, so these handlers see inbound messages in the order given.
    */
   private final List<Provider<AtlasChannelInboundHandler<?>>> mPreInvocationHandlers;
   private final AnnotatedChannelGroup mMainChannelGroup;
   private final MessageReceivedIdGenerator<?> mIdGenerator;
   private final Executor mInvocationHandlerExecutor;
   private final IpcHelper mHelper;
   private final ChannelExceptionLogger mExceptionLogger;

   @Inject
   SimpleAcceptorChannelInitializer(Provider<ChannelMetricsHandler> channelMetrics, Provider<MappedProtobufDecoder> decoder,
      Provider<StreamControlHandler> streamControl, Provider<ChunkedWriteHandler> chunkWriter, Provider<MappedProtobufEncoder> encoder,
      Provider<StreamStateHandler> streamState, Provider<InvocationReceivedHandler> invocationReceivedHandler, Provider<NotifierHandler> notifier,
      Provider<CloseOnChannelExceptionHandler> exceptionHandler, List<Provider<AtlasChannelInboundHandler<?>>> preInvocationHandlers,
      @MainChannelGroup AnnotatedChannelGroup mainChannelGroup, @DefaultExecutorService MessageReceivedIdGenerator<?> idGenerator,
      @DefaultExecutorService Executor invocationHandlerExecutor, IpcHelper helper, ChannelExceptionLogger chanelExceptionLogger)
   {
      mChannelMetrics = checkNotNull(channelMetrics);
      mDecoder = checkNotNull(decoder);
      mStreamControl = checkNotNull(streamControl);
      mChunkWriter = checkNotNull(chunkWriter);
      mEncoder = checkNotNull(encoder);
      mStreamState = checkNotNull(streamState);
      mInvocationReceivedHandler = checkNotNull(invocationReceivedHandler);
      mNotifier = checkNotNull(notifier);
      mExceptionHandler = checkNotNull(exceptionHandler);
      mPreInvocationHandlers = checkNotNull(preInvocationHandlers);
      mMainChannelGroup = checkNotNull(mainChannelGroup);
      mIdGenerator = checkNotNull(idGenerator);
      mInvocationHandlerExecutor = checkNotNull(invocationHandlerExecutor);
      mHelper = checkNotNull(helper);
      mExceptionLogger = checkNotNull(chanelExceptionLogger);
   }

   @Override
   protected void initChannel(Channel channel)
   {
      try
      {
         tryInitChannel(channel);
      }
      catch (RuntimeException err)
      {
         mExceptionLogger.log(channel, err);
         // Rethrown after logging so Netty's own failure handling for channel initialization still
         // runs.
         throw err;
      }
   }

   private void tryInitChannel(Channel channel)
   {
      // Added to the group before the pipeline is built, so the channel stays in the group even if
      // a later step throws.
      mMainChannelGroup.add(channel);
      final ChannelPipeline pipeline = channel.pipeline();
      // Handler names get this prefix; Netty rejects duplicate names in one pipeline with
      // IllegalArgumentException.
      final String simpleName = getClass().getSimpleName();
      // Order matters: Netty sends inbound events from the first handler to the last and outbound
      // writes from the last back to the first, so inbound data reaches the decoder before
      // streamControl, and outbound writes pass the encoder before chunkWriter and channelMetrics.
      pipeline.addLast(simpleName + ".channelMetrics", mChannelMetrics.get());
      pipeline.addLast(simpleName + ".chunkWriter", mChunkWriter.get());
      pipeline.addLast(simpleName + ".encoder", mEncoder.get());
      pipeline.addLast(simpleName + ".streamState", mStreamState.get());
      pipeline.addLast(simpleName + ".decoder", mDecoder.get());
      pipeline.addLast(simpleName + ".streamControl", mStreamControl.get());
      pipeline.addLast(simpleName + ".notifier", mNotifier.get());
      for (Provider<AtlasChannelInboundHandler<?>> handlerProvider : mPreInvocationHandlers)
      {
         final AtlasChannelInboundHandler<?> handler = handlerProvider.get();
         // Each name uses the handler's class name, so two pre-invocation handlers of the same
         // class would clash on the name.
         pipeline.addLast(simpleName + "." + handler.getClass().getSimpleName(),
            mHelper.newExecutionHandler(handler, mInvocationHandlerExecutor, mIdGenerator));
      }

      // Added after all pre-invocation handlers, so every one of them sees an inbound message
      // before the invocation handler does.
      pipeline.addLast(simpleName + ".invocationHandler",
         mHelper.newExecutionHandler(mInvocationReceivedHandler.get(), mInvocationHandlerExecutor, mIdGenerator));
      // Appended last so exceptions not consumed by earlier handlers reach it.
      pipeline.addLast(simpleName + ".exceptionHandler", mExceptionHandler.get());
   }
}
