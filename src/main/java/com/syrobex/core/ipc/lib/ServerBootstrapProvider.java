/*
 * Guice provider that assembles a new ServerBootstrap on every get(). Boss and worker loops are
 * set, a channel factory is built once from the injected channel provider, the binding handler
 * goes on the listening channel, and the child initializer goes on accepted connections. Entries
 * of the @AcceptorOptions map go through option(), and entries of the @ChannelOptions map through
 * childOption(). The two nested binding annotations tell apart same-typed injections of the
 * handler and the acceptor option map.
 */
package com.syrobex.core.ipc.lib;

import static com.google.common.base.Preconditions.checkNotNull;
import static java.lang.annotation.ElementType.FIELD;
import static java.lang.annotation.ElementType.METHOD;
import static java.lang.annotation.ElementType.PARAMETER;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

import com.google.inject.BindingAnnotation;
import com.google.inject.Inject;
import com.google.inject.Provider;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.ServerChannel;

import java.lang.annotation.Retention;
import java.lang.annotation.Target;
import java.util.Map;
import java.util.Map.Entry;

public class ServerBootstrapProvider<T extends ServerChannel> implements Provider<ServerBootstrap> {

    /**
     * Qualifies the handler installed on the listening server channel via handler(), not on
     * accepted children.
     */
    @BindingAnnotation
    @Target({FIELD, PARAMETER, METHOD})
    @Retention(RUNTIME)
    public @interface BindingHandler {}

    @BindingAnnotation
    @Target({FIELD, PARAMETER, METHOD})
    @Retention(RUNTIME)
    public @interface AcceptorOptions {}

    @Inject
    ServerBootstrapProvider(Provider<T> channel, Provider<ChannelInitializer<?>> childChannelInitializer,
            @AcceptorOptions Map<ChannelOption<?>, Object> acceptorOptions,
            @ChannelOptions Map<ChannelOption<?>, Object> channelOptions,
            @BindingHandler Provider<ChannelHandler> bindingHandler,
            @BossEventLoop EventLoopGroup bossEventLoop,
            @WorkerEventLoop EventLoopGroup workerEventLoop) {

        mChannelFactory = new ProviderBasedChannelFactory<>(channel);
        mChildChannelInitializer = checkNotNull(childChannelInitializer);
        mAcceptorOptions = checkNotNull(acceptorOptions);
        mChannelOptions = checkNotNull(channelOptions);
        mBindingHandler = checkNotNull(bindingHandler);
        mBossEventLoop = checkNotNull(bossEventLoop);
        mWorkerEventLoop = checkNotNull(workerEventLoop);
    }

    @Override
    public ServerBootstrap get() {
        // Handler and child initializer are fetched from their providers on each call, so each
        // bootstrap gets instances according to those providers' scoping.
        ServerBootstrap result = new ServerBootstrap().group(mBossEventLoop, mWorkerEventLoop)
                .channelFactory(mChannelFactory).handler(mBindingHandler.get())
                .childHandler(mChildChannelInitializer.get());
        // Options are applied in the maps' iteration order. The map supplies each option at most
        // once, so no option is set twice.
        for (Entry<ChannelOption<?>, Object> option : mAcceptorOptions.entrySet()) {
            setOption(result, option.getKey(), option.getValue());
        }
        for (Entry<ChannelOption<?>, Object> option : mChannelOptions.entrySet()) {
            setChildOption(result, option.getKey(), option.getValue());
        }
        return result;
    }

    /**
     * The type parameter captures the option's wildcard type as O, so the untyped map value can be
     * passed to childOption, whose value type must match the option.
     */
    private static <O> void setChildOption(final ServerBootstrap bootstrap,
            final ChannelOption<O> option,
            final Object value) {
        @SuppressWarnings("unchecked")
        final O typedValue = (O) value;
        bootstrap.childOption(option, typedValue);
    }

    /**
     * Same wildcard capture as setChildOption, for options of the listening channel.
     */
    private static <O> void setOption(final ServerBootstrap bootstrap,
            final ChannelOption<O> option,
            final Object value) {
        @SuppressWarnings("unchecked")
        final O typedValue = (O) value;
        bootstrap.option(option, typedValue);
    }

    private final ProviderBasedChannelFactory<T> mChannelFactory;
    private final Provider<ChannelInitializer<?>> mChildChannelInitializer;
    private final Map<ChannelOption<?>, Object> mAcceptorOptions;
    private final Map<ChannelOption<?>, Object> mChannelOptions;
    private final Provider<ChannelHandler> mBindingHandler;
    private final EventLoopGroup mBossEventLoop;
    private final EventLoopGroup mWorkerEventLoop;
}
