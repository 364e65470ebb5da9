/*
 * Opens and manages one client connection to a volume rendering service through a Netty client
 * bootstrap. The constructor configures the bootstrap and obtains a proxy client from the supplied
 * factory; connect installs a pipeline factory carrying a listener, asks the proxy client to
 * connect, then blocks until the listener's connectionEstablished creates the stream sessions and
 * completes the connection-id future. Sessions are kept per stream type and served both to callers
 * and to the message dispatcher. Disconnection, listener errors and failed connects all end in
 * close, which tears everything down once.
 */
package com.syrobex.volumerendering.lib.client;

import com.google.common.collect.Maps;
import com.google.common.util.concurrent.SettableFuture;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.waveletclient.ProxyConnectionParameters;
import com.syrobex.tools.lib.PlatformUtilities;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.volumerendering.service.protocol.MessageConsumer;
import com.syrobex.volumerendering.service.protocol.MessageDispatcher;
import com.syrobex.volumerendering.service.protocol.StreamSession;
import com.syrobex.volumerendering.service.protocol.StreamType;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;

public class ClientConnection {
	/**
	 * 1 << 22 is 4,194,304 bytes, used as the socket receive buffer only on Windows.
	 */
	private static final int WINDOWS_SOCKET_RECEIVE_BUFFER_SIZE = 1 << 22;

	private final ClientConnectionFactory mClientConnectionFactory;
	private final Map mSessions = Maps.newConcurrentMap();
	private final VrsProxyClient mProxyClient;
	private final ClientBootstrap mClientBootstrap;

	private AtomicBoolean mIsConnected = new AtomicBoolean(false);
	private final AtomicBoolean mIsClosed = new AtomicBoolean(false);
	/**
	 * Completed by connectionEstablished and cancelled by close; getConnectionId blocks on it.
	 */
	private SettableFuture mConnectionId = SettableFuture.create();

	public ClientConnection(final ProxyConnectionParameters connectionParameters, final ProxyConnectionListener connectionListener,
			final ClientConnectionFactory clientConnectionFactory) {
		this.mClientConnectionFactory = clientConnectionFactory;
		this.mClientBootstrap = getClientBootstrap();
		setSocketOptions();
		this.mProxyClient = clientConnectionFactory.createVrsProxyClient(connectionParameters, connectionListener);
	}

	/**
	 * Blocks until the connection is established; once close has cancelled the future, this throws
	 * CancellationException.
	 */
	public UUID getConnectionId() throws InterruptedException, ExecutionException {
		return (UUID) mConnectionId.get();
	}

	/**
	 * The pipeline factory is set before the proxy client connects so the listener is in place for
	 * the connectionEstablished callback; InterruptedException, ExecutionException and
	 * CancellationException from the wait are each wrapped in IOException, and the finally block
	 * closes the connection whenever no id was returned, swallowing errors from close so the
	 * original exception propagates.
	 */
	public UUID connect() throws IOException {
		initPipelineFactory();

		boolean isCreationSuccessful = false;
		mProxyClient.connect(mClientBootstrap);
		try {
			final UUID connectionId = getConnectionId();
			isCreationSuccessful = true;
			return connectionId;
		} catch (InterruptedException e) {
			throw new IOException(e);
		} catch (ExecutionException e) {
			throw new IOException(e);
		} catch (CancellationException e) {
			throw new IOException(e);
		} finally {
			if (!isCreationSuccessful) {
				try {
					close();
				} catch (Exception ignore) { // NOPMD
					// failures while cleaning up after a failed connect are ignored
				}
			}
		}
	}

	public StreamSession getStreamSession(final StreamType streamType) {
		return (StreamSession) mSessions.get(streamType);
	}

	/**
	 * Cancelling first wakes any thread blocked in connect; the compare-and-set lets only one
	 * caller tear down, whether or not a connection was established.
	 */
	public void close() {
		mConnectionId.cancel(true);

		// Cleared on every call, even a repeated one, before the compare-and-set below.
		mIsConnected.set(false);
		if (!mIsClosed.compareAndSet(false, true)) {
			return;
		}
		closeSessions();
		mProxyClient.close();
		releaseExternalResources();
	}

	public boolean isConnected() {
		return mIsConnected.get();
	}

	/**
	 * Errors while destroying sessions are logged instead of thrown, so close still goes on to
	 * close the proxy client and release resources.
	 */
	private void closeSessions() {
		try {
			mSessions.values();
			for (StreamSession session : (Collection<StreamSession>) mSessions.values()) {
				session.destroy();
			}
		} catch (Throwable e) {
			DebugManager.getDefault().printException("ClientConnetion.closeSessions() exception:", e);
		}
	}

	/**
	 * Each session is put in the map before its init runs; a later session with the same stream
	 * type replaces an earlier one.
	 */
	private void initClientSessions(final Channel channel, final UUID connectionId) {
		for (StreamSession session : (List<StreamSession>) mClientConnectionFactory.createSessions(channel, connectionId)) {
			mSessions.put(session.getStreamType(), session);
			session.init();
		}
	}

	private void initPipelineFactory() {
		VolumeRenderingClientPipelineFactory factory = new VolumeRenderingClientPipelineFactory(mProxyClient, getConnectionListener());
		mClientBootstrap.setPipelineFactory(factory);
	}

	/**
	 * The two cached pools serve as the NIO channel factory's boss and worker executors.
	 */
	private ClientBootstrap getClientBootstrap() {
		return new ClientBootstrap(new NioClientSocketChannelFactory(
				Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
	}

	private void setSocketOptions() {
		mClientBootstrap.setOption("tcpNoDelay", true);
		mClientBootstrap.setOption("reuseAddress", true);
		if (PlatformUtilities.isWindows()) {
			mClientBootstrap.setOption("receiveBufferSize", WINDOWS_SOCKET_RECEIVE_BUFFER_SIZE);
		}
	}

	/**
	 * Hands the bootstrap release to the default thread cache instead of running it in the calling
	 * thread.
	 */
	private void releaseExternalResources() {
		CallableUtilities.getDefaultThreadCache().execute(new Runnable() {
			@Override
			public void run() {
				mClientBootstrap.releaseExternalResources();
			}
		});
	}

	private ConnectionListener getConnectionListener() {
		return new ConnectionListener() {
			@Override
			public MessageDispatcher.ConsumerProvider getMessageConsumerProvider() {
				return new MessageDispatcher.ConsumerProvider() {
					@Override
					public MessageConsumer getMessageConsumer(final StreamType type) {
						// Returns null when no session for that stream type has been registered
						// yet.
						StreamSession session = (StreamSession) mSessions.get(type);
						return session != null ? session.getMessageConsumer() : null;
					}
				};
			}

			@Override
			public void connectionEstablished(final Channel channel, final UUID connectionId) {
				// Sessions are registered before the id is set, so when connect returns,
				// getStreamSession already finds them.
				initClientSessions(channel, connectionId);
				mConnectionId.set(connectionId);
				mIsConnected.set(true);
			}

			@Override
			public void disconnected() {
				close();
			}

			@Override
			public void exception(Throwable e) {
				close();
			}
		};
	}

	public abstract interface ClientConnectionFactory {
		public abstract List createSessions(Channel channel, UUID connectionId);

		public abstract VrsProxyClient createVrsProxyClient(ProxyConnectionParameters connectionParameters,
				ProxyConnectionListener connectionListener);
	}
}
