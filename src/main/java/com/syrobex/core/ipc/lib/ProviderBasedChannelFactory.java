package com.syrobex.core.ipc.lib;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.inject.Provider;

import io.netty.bootstrap.ChannelFactory;
import io.netty.channel.Channel;

/**
 * Default factory for all those channel classes that do not have a public no-argument constructor.
 * 
 *
 * @param <C>
 *            the type of the channel to be provided by this factory
 */
class ProviderBasedChannelFactory<C extends Channel> implements ChannelFactory<C> {

    private final Provider<? extends C> mChannelProvider;

    /**
     * The provider is required. Each newChannel call goes through it, so the binding's scope
     * decides whether a channel is new.
     */
    ProviderBasedChannelFactory(Provider<? extends C> channelProvider) {
        mChannelProvider = checkNotNull(channelProvider);
    }

    @Override
    public C newChannel() {
        return mChannelProvider.get();
    }
}
