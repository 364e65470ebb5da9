/*
 * A Guice module that wires the IPC layer: it binds interfaces to their implementations, builds
 * assisted-inject factories for objects that need arguments per call, and declares the
 * notification actor sets. Most bindings are unscoped, so each injection gets a new instance,
 * while RpcResponseListener and CommandStreamControlMap are singletons shared within one injector.
 * The static forGraphing module wraps it for graph generation.
 */
package com.syrobex.core.ipc.lib;

import com.google.inject.AbstractModule;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.multibindings.Multibinder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.common.utilities.lib.ChannelMessageReceivedIdGenerator;
import com.syrobex.common.utilities.lib.GraphGenerator;
import com.syrobex.common.utilities.lib.MessageReceivedIdGenerator;

import io.netty.channel.ChannelFutureListener;
import io.netty.handler.stream.ChunkedWriteHandler;

public class BaseIpcModule extends AbstractModule {

  @Override
  protected void configure() {
    bind( ServiceApiRegistryBuilder.class ).to( ServiceApiRegistryBuilderImpl.class );
    // One factory interface yields two kinds of RpcCommandMapper. Its method annotated
    // CommandArgumentMapper builds an ArgumentBasedMapper, and its method annotated
    // FullCommandMapper builds a CommandBasedMapper; in both cases the factory call supplies the
    // assisted arguments.
    install( new FactoryModuleBuilder().implement( ServiceApiRegistry.RpcCommandMapper.class,
                                                   RpcCommandMapperFactory.CommandArgumentMapper.class,
                                                   ArgumentBasedMapper.class )
                                       .implement( ServiceApiRegistry.RpcCommandMapper.class,
                                                   RpcCommandMapperFactory.FullCommandMapper.class,
                                                   CommandBasedMapper.class )
                                       .build( RpcCommandMapperFactory.class ) );
    // It is a singleton, so every consumer in this injector shares one listener instance.
    bind( RpcResponseListener.class ).to( RpcResponseListenerImpl.class ).in( Singleton.class );
    bind( ChannelPropertiesConverter.class ).to( ChannelPropertiesConverterImpl.class );
    bind( ChannelExceptionLogger.class ).to( ChannelExceptionLoggerImpl.class );
    bind( CloseOnChannelExceptionHandler.class );
    bind( ServiceApiHelper.class ).to( ServiceApiHelperImpl.class );
    // This is also a singleton, with one map per injector.
    bind( CommandStreamControlMap.class ).to( CommandStreamControlMapImpl.class ).in( Singleton.class );
    install( new FactoryModuleBuilder().implement( PortBindingHelper.class, PortBindingHelperImpl.class )
                                       .build( PortBindingHelper.PortBindingHelperFactory.class ) );
    // The arguments of the factory method fill the assisted constructor parameters of the
    // implementation, and Guice injects the rest.
    install( new FactoryModuleBuilder()
                                       .implement( ServiceInvocationContext.class, ServiceInvocationContextImpl.class )
                                       .build( ServiceInvocationContext.ServiceInvocationContextFactory.class ) );
    bind( IpcHelper.class ).to( IpcHelperImpl.class );
    // The implementation is keyed with ThrowOnFailureListener because the factory method carries
    // that annotation; without the matching key, Guice could not tell which ChannelFutureListener
    // to build.
    install( new FactoryModuleBuilder().implement( Key.get( ChannelFutureListener.class,
                                                            ChannelFutureListenerFactory.ThrowOnFailureListener.class ),
                                                   ThrowOnFailureListenerImpl.class )
                                       .build( ChannelFutureListenerFactory.class ) );
    bind( ImmediateRpcReplyFutureFactory.class ).to( ImmediateRpcReplyFutureFactoryImpl.class );
    // One factory produces both the raw reply future and the raw reply queue.
    install( new FactoryModuleBuilder().implement( RpcReplyFuture.RawRpcReplyFuture.class, RawRpcReplyFutureImpl.class )
                                       .implement( RpcReplyQueue.RawRpcReplyQueue.class, RawRpcReplyQueueImpl.class )
                                       .build( RawRpcReplyControlFactory.class ) );
    install( new FactoryModuleBuilder().implement( ReplyQueueWriter.class, ReplyQueueWriterImpl.class )
                                       .build( ReplyQueueWriter.ReplyQueueWriterFactory.class ) );
    // The messages of one channel are handled in order by the acceptors' executor.
    bind( new TypeLiteral<MessageReceivedIdGenerator<?>>() {} ).annotatedWith( DefaultExecutorService.class )
                                                               .to( ChannelMessageReceivedIdGenerator.class );
    // The server modules of the applications, each serving its service APIs under its annotation.
    bind( RpcServerModuleBuilder.class ).to( RpcServerModuleBuilderImpl.class );
    // The handlers of the acceptors' and connectors' pipelines, made for each channel.
    bind( ChunkedWriteHandler.class );
    bind( MappedProtobufEncoder.class );
    bind( MappedProtobufDecoder.class );
    bind( ChannelMetricsHandler.class );
    bind( StreamStateHandler.class );
    bind( StreamControlHandler.class );
    bind( NotifierHandler.class );
    bind( SimpleResponseListenerHandler.class );
    // The acceptors' notifier hands replies to the actors that the application adds to these sets.
    bind( NotificationActors.class ).to( NotificationActorsImpl.class );
    // Declaring the sets makes an injected set of actors resolvable even when nothing is added, in
    // which case the set is empty.
    Multibinder.newSetBinder( binder(), SynchNotificationActor.class, NotificationActorSet.class );
    Multibinder.newSetBinder( binder(), AsynchNotificationActor.class, NotificationActorSet.class );
  }

  @GraphGenerator
  private static Module forGraphing() {
    return new AbstractModule() {

      @Override
      protected void configure() {
        install( new BaseIpcModule() );
      }

      // The unused warning is suppressed because Guice calls this provider reflectively.
      @SuppressWarnings( "unused" )
      @Provides
      EventRecorderFactory getRecorderFactory() {
        return null;
      }
    };
  }
}
