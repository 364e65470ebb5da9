/*
 * Binds a server socket using a bootstrap from ServerBootstrapProvider and a PortBindingHelper
 * built from the port configuration. An unconstrained configuration gets a single bind on port 0.
 * Otherwise each candidate port is tried in order: failures are logged and the first success is
 * returned. Every channel that binds joins the main channel group.
 */
package com.syrobex.core.ipc.lib;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.inject.Inject;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.common.utilities.lib.CommonStructures;
import com.syrobex.core.eventrecording.lib.InfrastructureDomain;

import io.netty.channel.ChannelFuture;
import io.netty.channel.socket.ServerSocketChannel;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

public class SocketAcceptorImpl<T extends ServerSocketChannel> implements SocketAcceptor<T> {

	private final ServerBootstrapProvider<T> mServerBootstrap;
	private final AnnotatedChannelGroup mMainGroup;
	private final PortBindingHelper.PortBindingHelperFactory mPortBindingHelperFactory;
	private final IpcHelper mIpcHelper;
	private final EventRecorder mEventRecorder;

	@Inject
	SocketAcceptorImpl(ServerBootstrapProvider<T> serverBootstrap, @MainChannelGroup AnnotatedChannelGroup mainGroup,
			PortBindingHelper.PortBindingHelperFactory bindingHelperFactory, IpcHelper ipcHelper, EventRecorderFactory eventRecorderFactory) {
		this.mServerBootstrap = checkNotNull(serverBootstrap);
		this.mMainGroup = checkNotNull(mainGroup);
		this.mPortBindingHelperFactory = checkNotNull(bindingHelperFactory);
		this.mIpcHelper = checkNotNull(ipcHelper);
		this.mEventRecorder = checkNotNull(eventRecorderFactory.newEventRecorder(getClass()));
	}

	@Override
	public T bind(CommonStructures.PortConfiguration portConfiguration)
			throws AddressBindException {
		PortBindingHelper portBindingHelper = mPortBindingHelperFactory.create(portConfiguration);
		// Single attempt with no retry: an AddressBindException from this bind propagates directly
		// to the caller.
		if(portBindingHelper.isUnconstrained()) {
			// Port 0 lets the system pick any free port
			T c = internalBind(new InetSocketAddress(0));
			// Port 0 was requested, so the port actually assigned is read back from the channel's
			// local address for the log.
			mEventRecorder.info("de7b36c5-d238-44fd-be64-b9bd8805f9d0", "Successfully bound server to local port {1}.",
					mEventRecorder.newArgument(InfrastructureDomain.port, c.localAddress().getPort())
					);
			return c;
		}
		// Example: with candidates 8000 and 8001, if 8000 is taken a warning is logged and the
		// loop goes on; if 8001 binds, that channel is returned and no more ports are tried.
		while(portBindingHelper.hasNextPort()) {
			int nextPort = portBindingHelper.nextPort();
			try {
				T c = internalBind(new InetSocketAddress(nextPort));
				mEventRecorder.info("ca698c08-a447-455c-aa75-900e4250cef1", "Successfully bound server to local port {1}.",
						mEventRecorder.newArgument(InfrastructureDomain.port, nextPort)
						);
				return c;
			}
			catch(AddressBindException e) {
				mEventRecorder.warn("2d91acd5-3ee1-4e20-8388-77e80af63413", e, "Attempt to bind to local port {1} failed.",
						mEventRecorder.newArgument(InfrastructureDomain.port, nextPort)
				);
			}
		}
		// Reached when the helper offers no ports or every candidate failed; the message includes
		// the whole configuration.
		throw new AddressBindException("Failed to bind acceptor using the following port configuration:\n"+portConfiguration);
	}

	private T internalBind(SocketAddress address) throws AddressBindException {
		// The provider is called on every attempt, so each bind uses the bootstrap it returns at
		// that moment.
		ChannelFuture bindFuture = mServerBootstrap.get().bind(address);
		// interpretBind turns the bind future into a channel or an AddressBindException; the
		// result is cast unchecked to T.
		T channel = (T) mIpcHelper.interpretBind(bindFuture, address);
		// Only after a successful bind does the channel join the main group, so failed attempts
		// leave nothing there.
		mMainGroup.add(channel);
		return channel;
	}
}
