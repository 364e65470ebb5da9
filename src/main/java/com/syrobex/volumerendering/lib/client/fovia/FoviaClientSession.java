/*
 * Keeps a process-wide registry from connection UUID to client session, so a session can be found
 * from the string form of its id while its server connection is made. The constructor only
 * prepares a task. init registers the session and hands the task to a shared executor. The task
 * builds the hdrcServerContext from the id string and port 0, then drops the registry entry
 * whether it succeeded or not. getHdrcServerContext, isConnected and destroy all block on that
 * task until the connection attempt ends.
 */
package com.syrobex.volumerendering.lib.client.fovia;

import com.fovia.hdrc.hdrcServerContext;
import com.fovia.hdrcext.JNICalls;
import com.fovia.hdrcsrv.HDRCCLIENT_CONFIGURATION_INFO;
import com.google.common.collect.Maps;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.PlatformUtilities;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.volumerendering.service.protocol.FoviaSession;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public final class FoviaClientSession extends FoviaSession {

    /**
     * Written by init and cleared by the connect task or by a failed init, which run on different
     * threads, hence the concurrent map.
     */
    private static final Map<UUID, FoviaClientSession> mFoviaSessions;

    private final UUID mConnectionId;

    private final FutureTask<hdrcServerContext> mServerContextFuture;

    static {
        // On any platform other than these two no plugin is configured, and a configuration
        // failure is only logged, so class loading still completes.
        if (PlatformUtilities.isWindows()) {
            configureStreamPlugin("MelvaVoJNI.dll");
        } else if (PlatformUtilities.isLinux()) {
            configureStreamPlugin("libMelvaVoJNI.so");
        }

        mFoviaSessions = Maps.newConcurrentMap();
    }

    public static void configureStreamPlugin(String streamPlugin) {
        try {
            HDRCCLIENT_CONFIGURATION_INFO config_info = new HDRCCLIENT_CONFIGURATION_INFO();
            config_info.StreamPluginLocal = streamPlugin;
            config_info.StreamPluginRemote = streamPlugin;
            JNICalls.configureClient(config_info);
        } catch (Throwable e) {
            DebugManager.getDefault().printError("Fovia plugin configuration failed.");
        }
    }

    public FoviaClientSession(UUID connectionId, BlockingCommunicationChannelProvider channelProvider,
            int firstState, int finalState) {
        super(channelProvider, firstState, finalState);
        mConnectionId = connectionId;
        // The task is created but not started here; nothing connects until init runs it.
        mServerContextFuture = createConnectToFoviaServer(connectionId);
    }

    @Override
    public void init() {
        // Registering before the task is queued means the entry already exists when the task
        // starts, since the task removes it when it finishes.
        mFoviaSessions.put(mConnectionId, this);
        boolean success = false;
        try {
            CallableUtilities.getUnderlyingThreadCache().execute(mServerContextFuture);
            success = true;
        } finally {
            // If execute throws, for example when the executor rejects the task, the flag stays
            // false and the entry is removed so no stale session stays registered.
            if (!success) {
                mFoviaSessions.remove(mConnectionId);
            }
        }
    }

    public boolean isConnected() {
        return getHdrcServerContext() != null;
    }

    @Override
    public void destroy() {
        // isConnected waits for the connection attempt to end; the custom simple stream is deleted
        // here only when that attempt produced no context.
        if (!isConnected()) {
            deleteCustomSimpleStream();
        }
        super.destroy();
    }

    public hdrcServerContext getHdrcServerContext() {
        try {
            // Interrupts are swallowed and the wait restarts, so this returns only after the task
            // has finished; a task failure arrives as ExecutionException, is logged and yields
            // null.
            while (true) {
                try {
                    return mServerContextFuture.get();
                } catch (InterruptedException e) {
                    // keep waiting for the connection result
                }
            }
        } catch (ExecutionException e) {
            DebugManager.getDefault().printException("FoviaClientSession: Unable to get hdrcServerContext:", e);
        }

        return null;
    }

    private static FutureTask<hdrcServerContext> createConnectToFoviaServer(final UUID connectionId) {
        Callable<hdrcServerContext> callable = new Callable<hdrcServerContext>() {

            public hdrcServerContext call() throws Exception {
                try {
                    return new hdrcServerContext(connectionId.toString(), 0);
                } finally {
                    // the session only has to be found through connectToServer while connecting
                    if (connectionId != null) { // just in case
                        mFoviaSessions.remove(connectionId);
                    }
                }
            }
        };

        return new FutureTask<hdrcServerContext>(callable);
    }

    private static long connectToServer(String connectionIdString, int port) {
        // Port 0 and a registered id are required; anything else throws IllegalArgumentException,
        // so the only normal result is the session's stream pointer.
        long customSimpleStreamPtr = 0;

        // Only port 0 is supported.
        if (port != 0) {
            final String msg = "Expected port value of 0 but was " + port;
            throw new IllegalArgumentException(msg);
        }

        DebugManager.getDefault().printTrace("FoviaClientSession:connectToServer: " + connectionIdString);
        FoviaClientSession foviaClientSession = getFoviaClientSession(connectionIdString);
        if (foviaClientSession != null) {
            // pointer to the session's custom simple stream
            customSimpleStreamPtr = foviaClientSession.getCustomSimpleStreamPtr();
        } else {
            DebugManager.getDefault().printError("Unknown session for connectionId: " + connectionIdString);
            final String msg = "Unable to find FoviaClientSession for UUID: " + connectionIdString;
            throw new IllegalArgumentException(msg);
        }
        return customSimpleStreamPtr;
    }

    private static FoviaClientSession getFoviaClientSession(String connectionIdString) {
        // UUID.fromString throws IllegalArgumentException for a malformed id; a well-formed id
        // with no registered session yields null.
        return mFoviaSessions.get(UUID.fromString(connectionIdString));
    }
}
