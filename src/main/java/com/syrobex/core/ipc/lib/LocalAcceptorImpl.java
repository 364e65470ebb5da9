/*
 * Binds a local server channel using a bootstrap from the injected provider. IpcHelper turns the
 * bind future into a channel or an AddressBindException. The bound channel is added to the shared
 * main channel group, and a minutia-level event records the address.
 */
package com.syrobex.core.ipc.lib;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.core.eventrecording.lib.InfoGranularity;
import com.syrobex.core.eventrecording.lib.InfrastructureDomain;

import io.netty.channel.ChannelFuture;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.local.LocalAddress;
import io.netty.channel.local.LocalServerChannel;

public class LocalAcceptorImpl<T extends LocalServerChannel> implements LocalAcceptor<T> {

    private final ServerBootstrapProvider<T> mServerBootstrap;
    private final ChannelGroup mMainGroup;
    private final IpcHelper mIpcHelper;
    private final EventRecorder mEventRecorder;

    @Inject
    LocalAcceptorImpl(ServerBootstrapProvider<T> serverBootstrap,
            @MainChannelGroup AnnotatedChannelGroup mainGroup, IpcHelper ipcHelper,
            EventRecorderFactory eventRecorderFactory) {
        mServerBootstrap = Preconditions.checkNotNull(serverBootstrap);
        mMainGroup = Preconditions.checkNotNull(mainGroup);
        mIpcHelper = Preconditions.checkNotNull(ipcHelper);
        // The recorder is created for the runtime class, so subclasses record under their own
        // name.
        mEventRecorder = Preconditions.checkNotNull(eventRecorderFactory.newEventRecorder(getClass()));
    }

    @Override
    @SuppressWarnings("unchecked")
    public T bind(LocalAddress address) throws AddressBindException {
        ChannelFuture bindFuture = mServerBootstrap.get().bind(address);
        // The unchecked cast holds only if the provider's bootstrap creates channels of type T. A
        // mismatch appears as a ClassCastException in the caller.
        T channel = (T) mIpcHelper.interpretBind(bindFuture, address);
        // Registering here keeps the server channel tracked alongside the other channels in the
        // main group.
        mMainGroup.add(channel);
        // Logs the channel's own local address, the one actually bound, rather than the requested
        // argument.
        mEventRecorder.tag(InfoGranularity.minutia).info("f611ed35-a783-4071-8f72-aae9d7983e92",
                "Message bus service bound to address {1}", mEventRecorder.newArgument(InfrastructureDomain.address, channel.localAddress()));
        return channel;
    }
}
