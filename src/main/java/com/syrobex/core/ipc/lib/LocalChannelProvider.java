/*
 * Supplies one cached client channel to the local server address, reconnecting when the cached
 * channel is no longer active. get is synchronized, so callers share the cached field and only one
 * connection attempt runs at a time. The attempt waits with no timeout. Success caches the new
 * channel, while cancellation and failure raise distinct exceptions.
 */
package com.syrobex.core.ipc.lib;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.core.eventrecording.lib.InfoGranularity;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.local.LocalAddress;

public class LocalChannelProvider implements IpcCheckedProvider<Channel> {

    private final EventRecorder mEventRecorder;
    private final LocalAddress mServerAddress;
    private final IpcConnector mConnector;

    /**
     * Null before the first successful connection and after an inactive channel has been
     * discarded.
     */
    private Channel mActiveChannel;

    @Inject
    LocalChannelProvider(IpcConnector connector, LocalAddress serverAddress, EventRecorderFactory recorderFactory) {
        mEventRecorder = recorderFactory.newEventRecorder(getClass());
        mConnector = Preconditions.checkNotNull(connector);
        mServerAddress = Preconditions.checkNotNull(serverAddress);
        mActiveChannel = null;
    }

    @Override
    public synchronized Channel get() throws IpcException, InterruptedException {
        if (mActiveChannel != null && mActiveChannel.isActive()) {
            return mActiveChannel;
        }

        // Closes the stale channel before replacing it. Netty's close is asynchronous and is not
        // awaited here.
        if (mActiveChannel != null) {
            mActiveChannel.close();
            mActiveChannel = null;
        }

        ChannelFuture future = mConnector.connect(mServerAddress);
        mEventRecorder.tag(InfoGranularity.minutia).info("e32cbde4-07f7-4b4a-aacc-b75da33e03c1",
                "Attempting to establish connection to local server without a timeout");
        // Blocks with no timeout while holding the monitor, so other callers of get wait too.
        // Interruption surfaces as InterruptedException.
        future.await();

        if (future.isSuccess()) {
            mActiveChannel = future.channel();
            return mActiveChannel;
        }

        // On cancellation or failure mActiveChannel stays null, so a later get starts a new
        // attempt.
        if (future.isCancelled()) {
            mEventRecorder.warn("7d8b15a1-a582-4ce0-91ba-9c487957f03d",
                    "Cancelled connection attempt to local server. Connection will not be retried");
            throw new ConnectionCancelledException("Cancelled local connection");
        }

        // A completed, unsuccessful, uncancelled Netty future reports its failure through cause();
        // this check enforces that.
        Preconditions.checkNotNull(future.cause(), "A failed connection attempt must either be cancelled or have a cause");
        throw new ConnectionFailedException("Failed to connect to local address", future.cause());
    }
}
