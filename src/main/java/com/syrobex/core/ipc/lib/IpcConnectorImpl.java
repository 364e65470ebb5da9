/*
 * Opens outbound client connections. Each connect call builds a fresh Netty Bootstrap from the
 * injected worker event loop, a channel factory backed by the injected channel provider, a newly
 * provided channel initializer and every injected channel option, then starts an asynchronous
 * connect. Because the initializer provider is asked once per bootstrap, each connection gets its
 * own initializer unless the provider returns a shared instance.
 */
package com.syrobex.core.ipc.lib;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.google.inject.Provider;

import io.netty.bootstrap.Bootstrap;
import io.netty.bootstrap.ChannelFactory;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;

import java.net.SocketAddress;
import java.util.Map;

public class IpcConnectorImpl<T extends Channel> implements IpcConnector {

	private final ChannelFactory<T> mChannelFactory;
	private final Map<ChannelOption<?>, Object> mOptions;
	private final Provider<ChannelInitializer<? super T>> mChannelInitializer;
	private final EventLoopGroup mWorkerEventLoop;

	@Inject
	IpcConnectorImpl(Provider<T> channelProvider, Provider<ChannelInitializer<? super T>> channelInitializer,
			@ChannelOptions Map<ChannelOption<?>, Object> options, @WorkerEventLoop EventLoopGroup workerEventLoop) {
		mChannelFactory = new ProviderBasedChannelFactory<>(channelProvider);
		mChannelInitializer = Preconditions.checkNotNull(channelInitializer);
		mOptions = Preconditions.checkNotNull(options);
		mWorkerEventLoop = Preconditions.checkNotNull(workerEventLoop);
	}

	@Override
	public ChannelFuture connect(SocketAddress remoteAddress) {
		return newBootstrap().connect(remoteAddress);
	}

	private Bootstrap newBootstrap() {
		Bootstrap bootstrap = new Bootstrap().group(mWorkerEventLoop).channelFactory(mChannelFactory).handler(
				(ChannelHandler) mChannelInitializer.get());
		for (Map.Entry<ChannelOption<?>, Object> option : mOptions.entrySet()) {
			setOption(bootstrap, option.getKey(), option.getValue());
		}
		return bootstrap;
	}

	/**
	 * The options map loses each value's type, so this generic helper captures the option's type
	 * parameter and casts the value to it; the cast is unchecked, so a mismatched value reaches
	 * Bootstrap.option unchanged.
	 */
	@SuppressWarnings("unchecked")
	private static <O> void setOption(Bootstrap bootstrap, ChannelOption<O> option, Object value) {
		final O typedValue = (O) value;
		bootstrap.option(option, typedValue);
	}

}
