/*
 * Wraps one Smack XMPP connection for a chat client. Public methods, called on any thread, check
 * state and then queue the real work as ConnectionTask runnables on a single task queue, so
 * connecting, logging in and sending run off the caller's thread. connect builds the
 * XMPPConnection once and queues a login that connects, wires the chat and connection listeners,
 * logs in, probes server features and re-applies stored packet listeners. Outcomes reach
 * registered ChannelEventListeners on the Swing event thread. A volatile authenticated flag gates
 * most operations; log-off and connection errors clear it, and a polling watchdog restores it
 * after Smack reports a reconnection.
 */
package MelvaVo;

import com.google.common.base.Preconditions;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.net.proxy.HttpProxyUtilities;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.net.SocketFactory;
import javax.swing.SwingUtilities;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.ChatState;
import org.jivesoftware.smackx.ChatStateManager;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.search.UserSearchManager;

public class ChatConnection {
    static {
        ChatPacketDebugger.getInstance().setListening(true);
        ServiceDiscoveryManager.setIdentityType("pc");
        registerConnectionCreationListener();
    }

    /**
     * Connect timeout in milliseconds handed to HttpProxyUtilities each time a socket is opened.
     */
    private static final int CONNECT_TIMEOUT_MS = 10000;
    /**
     * Standard XMPP client port, used for every configuration this class builds.
     */
    private static final int XMPP_PORT = 5222;
    private static final boolean SECURITY_ENABLED = true;
    private static final String CLIENT_NAME = "MelvaVo-Instant-Messaging";
    /**
     * Delay in milliseconds before the reconnection watchdog first runs, and between each of its
     * later polls.
     */
    public static final long RECONNECT_DELAY_MS = 200;

    /**
     * Stored outgoing-packet listeners. Attach and detach forward to the Smack connection's packet
     * writer listeners, and the registry replays them after each login.
     */
    private final PacketListenerRegistry packetWriterListeners = new PacketListenerRegistry(

    this) {
        @Override
        public void attachListener(PacketListener listener, PacketFilter filter) {
            connectionOf(this.getOwner()).addPacketWriterListener(listener, filter);

        }

        @Override
        public void detachListener(PacketListener listener) {
            connectionOf(this.getOwner()).removePacketWriterListener(listener);
        }
    };
    /**
     * Same arrangement for incoming packets, forwarding to the connection's ordinary packet
     * listeners.
     */
    private final PacketListenerRegistry packetListeners = new PacketListenerRegistry(
            this) {
        @Override
        public void attachListener(PacketListener listener, PacketFilter filter) {
            connectionOf(this.getOwner()).addPacketListener(listener, filter);
        }

        @Override
        public void detachListener(PacketListener listener) {
            connectionOf(this.getOwner()).removePacketListener(listener);
        }
    };
    /**
     * Raw list of ChannelEventListener objects. Every access synchronizes on the list itself, and
     * notifications iterate over a copy taken under that lock.
     */
    private final List listeners = new ArrayList();
    private final RosterSessionManager sessionManager;
    private final ChatConnectionManager taskQueue;
    private final String userName;
    private final ChatManagerListener chatManagerListener;
    private final ConnectionListener connectionListener;
    private final DisplayLabels config;

    /**
     * Null until the first connect and again after dispose; read through the synchronized
     * getConnection.
     */
    private volatile XMPPConnection connection;
    private volatile String jid;
    private volatile boolean disposed = false;
    /**
     * Set by a successful login in connectAndLogin or by the watchdog, and cleared by logOff and
     * connectionClosedOnError. Most public operations refuse to run while it is false.
     */
    private volatile boolean authenticated = false;

    /**
     * Pairs the host with the standard port, and the second argument becomes Smack's service name;
     * the shared settings are then applied.
     */
    public static ConnectionConfiguration createConnectionConfiguration(String host, String displayName) {
        final ConnectionConfiguration config = new ConnectionConfiguration(host, XMPP_PORT, displayName);
        configureConnection(config);
        return config;
    }

    private static void enableSasl(ConnectionConfiguration config) {
        config.setSASLAuthenticationEnabled(true);
    }

    /**
     * Enables TLS with certificate-chain, root CA and expiry checks and rejects self-signed
     * certificates. It turns SASL off and stops Smack from sending presence or loading the roster
     * at login.
     */
    private static ConnectionConfiguration configureConnection(ConnectionConfiguration config) {
        // Every socket for this connection goes through the proxy-aware factory below.
        config.setSocketFactory(createSocketFactory());
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
        config.setVerifyChainEnabled(true);
        config.setVerifyRootCAEnabled(true);
        config.setExpiredCertificatesCheckEnabled(true);
        config.setSASLAuthenticationEnabled(false);
        config.setSelfSignedCertificateEnabled(false);
        config.setSendPresence(false);
        config.setRosterLoadedAtLogin(false);
        return config;
    }

    /**
     * Each overload ends in the two-argument String form, so the proxy handling lives in one
     * place.
     */
    private static SocketFactory createSocketFactory() {
        return new SocketFactory() {
            /**
             * Creates the socket through HttpProxyUtilities, passing 443 as the port.
             */
            @Override
            public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
                return HttpProxyUtilities.createSocket(true, host, 443, port, CONNECT_TIMEOUT_MS, 0, CLIENT_NAME);
            }

            @Override
            public Socket createSocket(InetAddress host, int port) throws IOException {
                // Converts to the textual address so the String overload, and its proxy handling,
                // does the work.
                return this.createSocket(host.getHostAddress(), port);
            }

            @Override
            public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException,
                    UnknownHostException {
                // After the warning, localHost and localPort are ignored.
                DebugManager
                        .getDefault()
                        .printWarning(
                                "This chat client socket factory does not support bounding to custom local host and port. Using default local host and port for binding.");
                return this.createSocket(host, port);
            }

            @Override
            public Socket createSocket(InetAddress host, int port, InetAddress localHost, int localPort) throws IOException {
                DebugManager
                        .getDefault()
                        .printWarning(
                                "This chat client socket factory does not support bounding to custom local host and port. Using default local host and port for binding.");
                return this.createSocket(host, port);
            }
        };
    }

    /**
     * Registered from the static initializer. Each XMPPConnection created later in the JVM gets a
     * chat state manager and advertises the dynamic-roster feature through service discovery.
     */
    private static void registerConnectionCreationListener() {
        XMPPConnection.addConnectionCreationListener(new ConnectionCreationListener() {
            @Override
            public void connectionCreated(XMPPConnection connection) {
                // Calling getInstance is enough to create and attach the chat state manager for
                // this connection; the result is not kept.
                ChatStateManager.getInstance(connection);
                ServiceDiscoveryManager.getInstanceFor(connection).addFeature(

                "http://jabber.org/protocol/dynamic-roster");

            }
        });
    }

    /**
     * Only builds the collaborators. No connection exists until the first connect.
     */
    public ChatConnection(NameSource policy, DisplayLabels config) {
        this.config = config;

        // The local display name given to each local RosterUser built in chatCreated.
        this.userName = policy.getDescription();
        this.sessionManager = new RosterSessionManager(this);
        this.taskQueue = new ChatConnectionManager();
        // Both listeners are built once and reused, so a repeated login can remove and re-add the
        // very same objects without duplicates.
        this.chatManagerListener = this.createChatManagerListener();
        this.connectionListener = this.createConnectionListener();
    }

    public void addChatConnectionListener(ChannelEventListener listener) {
        synchronized (this.listeners) {
            this.listeners.add(listener);
        }
    }

    public void removeChatConnectionListener(ChannelEventListener listener) {
        synchronized (this.listeners) {
            this.listeners.remove(listener);
        }
    }

    /**
     * Initialization runs on the caller's thread, but login is only queued, so connect returns
     * before the server is reached. The outcome is reported through listener callbacks and the
     * log.
     */
    public void connect() {
        this.checkNotDisposed();
        // Later calls skip initialization and reuse the existing XMPPConnection, only queuing a
        // new login.
        if (!this.initialized) {
            this.initializeConnection();
        }
        this.login();
    }

    public void disconnect() {
        this.logOff(false);
    }

    /**
     * With force false, the queued task does nothing when not logged in. login passes true after a
     * failed attempt, so a half-opened connection is still torn down.
     */
    private void logOff(final boolean force) {
        this.checkNotDisposed();
        this.enqueueTask(new ConnectionTask() {
            @Override
            public void execute() throws XMPPException {
                try {
                    if (!force && !ChatConnection.this.isLoggedIn()) {
                        return;
                    }

                    // The chat listener is removed only while the socket is still up; disconnect
                    // and connection-listener removal happen either way.
                    if (connectionOf(ChatConnection.this).isConnected()) {
                        connectionOf(ChatConnection.this).getChatManager().removeChatListener(chatManagerListenerOf(ChatConnection.this));
                    }

                    connectionOf(ChatConnection.this).disconnect();
                    connectionOf(ChatConnection.this).removeConnectionListener(connectionListenerOf(ChatConnection.this));

                    Log.trace("[" + jidOf(ChatConnection.this) + "] logged off from chat server.");
                } finally {
                    setAuthenticated(ChatConnection.this, false);
                }
            }
        });
    }

    public void dispose() {
        // A second dispose returns at once; unlike the other public methods, it does not throw
        // after disposal.
        if (this.isDisposed()) {
            return;
        }

        if (this.isLoggedIn()) {
            this.disconnect();
        }

        this.clearListeners();
        this.sessionManager.clear();

        // Blocks until the queue runs this empty task, or runs it inline when already on the
        // connection thread. If the queue runs tasks in submission order, the log-off queued above
        // gets its turn first.
        try {
            this.executeSynchronously(new ConnectionTask() {
                @Override
                public void execute() throws XMPPException {
                }
            });
        } catch (XMPPException e) {
            DebugManager.getDefault().printException("Error disconnecting from chat server", e);
        }
        // Holds the same monitor as getConnection, so readers see either the live connection or
        // null, not a half-finished dispose.
        synchronized (this) {
            this.connection = null;
            this.disposed = true;
            this.taskQueue.stop();
        }
    }

    public RosterManager getSessionManager() {
        return this.sessionManager;
    }

    /**
     * Reports the local flag only; the Smack connection's own authenticated state is consulted
     * just by the watchdog.
     */
    public boolean isLoggedIn() {
        return this.authenticated;
    }

    private boolean isDisposed() {
        return this.disposed;
    }

    /**
     * Stored so it outlives reconnects: the registry attaches it now and re-attaches it after each
     * later login.
     */
    public void addPacketListener(PacketListener listener, PacketTypeFilter packetFilter) {
        packetListeners.addListener(listener, packetFilter);
    }

    public void removePacketListener(PacketListener listener) {
        packetListeners.removeListener(listener);
    }

    /**
     * The checks run on the caller's thread at submission, and the state can still change before
     * the queued task runs.
     */
    public void startChat(final Jid jid) {
        this.checkNotDisposed();
        this.checkAuthenticated();

        this.enqueueTask(new ConnectionTask() {
            @Override
            public void execute() throws XMPPException {
                Log.trace("Initiating chat with " + jid.getAddress());
                // No message listener is passed. Smack reports the new chat to chatManagerListener
                // as locally created, and that listener builds and announces the ChatSession.
                connectionOf(ChatConnection.this).getChatManager().createChat(jid.getAddress(), null);
            }
        });

    }

    public UserSearchManager createUserSearchManager() {
        this.checkNotDisposed();
        this.checkAuthenticated();

        // Runs directly on the caller's thread, not through the task queue.
        return new UserSearchManager(this.getConnection());
    }

    public String getJid() {
        return this.jid;
    }

    public void sendPacket(final Packet packet) {
        this.checkNotDisposed();
        this.checkAuthenticated();

        this.enqueueTask(new ConnectionTask() {
            @Override
            public void execute() {
                connectionOf(ChatConnection.this).sendPacket(packet);
            }
        });
    }

    /**
     * The message goes through the given Smack chat on the connection thread. Failures are logged
     * by enqueueTask and not returned to the caller.
     */
    public void sendMessage(final Message message, final Chat chat) {
        this.checkNotDisposed();
        this.checkAuthenticated();

        this.enqueueTask(new ConnectionTask() {
            @Override
            public void execute() throws XMPPException {
                chat.sendMessage(message);
            }
        });
    }

    public void setChatState(final ChatState state, final Chat chat) {
        this.checkNotDisposed();
        this.checkAuthenticated();

        this.enqueueTask(new ConnectionTask() {
            @Override
            public void execute() throws XMPPException {
                // The chat state manager is looked up on each call from the current connection.
                chatStateManagerOf(ChatConnection.this).setCurrentState(state, chat);
            }
        });
    }

    public void addBuddy(final String buddy) {
        this.checkNotDisposed();
        this.checkAuthenticated();

        this.enqueueTask(new ConnectionTask() {
            @Override
            public void execute() throws XMPPException {
                sessionManagerOf(ChatConnection.this).addBuddy(buddy);
            }
        });
    }

    public void removeBuddy(final String buddy) {
        this.checkNotDisposed();
        this.checkAuthenticated();

        this.enqueueTask(new ConnectionTask() {
            @Override
            public void execute() throws XMPPException {
                sessionManagerOf(ChatConnection.this).removeBuddy(buddy);
            }
        });
    }

    /**
     * Delegates to the task queue's isConnected. The thread checks in this class treat a true
     * result as running on the connection thread.
     */
    public boolean isOnConnectionThread() {
        return this.taskQueue.isConnected();
    }

    private void checkOnConnectionThread() {
        Preconditions.checkState(this.isOnConnectionThread(), "This code must be invoked on the connection Thread.");
    }

    /**
     * Reads the roster straight from the connection, without disposed or login checks.
     */
    public Roster getRoster() {
        return this.getConnection().getRoster();
    }

    public void addPacketWriterListener(PacketListener listener, PacketFilter packetFilter) {
        this.packetWriterListeners.addListener(listener, packetFilter);
    }

    public void removePacketWriterListener(PacketListener listener) {
        this.packetWriterListeners.removeListener(listener);
    }

    /**
     * Guards initializeConnection, so only the first connect creates the XMPPConnection and starts
     * the task queue.
     */
    private volatile boolean initialized = false;

    /**
     * Allowed once per instance and only while logged out. The jid is derived from config here, so
     * getJid stays null before the first connect.
     */
    private void initializeConnection() {
        this.checkNotDisposed();
        this.ensureNotConnected();

        if (this.initialized) {
            throw new IllegalStateException("Already initialized");
        }

        // Host comes from the config's description and service name from its display name. login
        // later builds its own configuration only to log the server.
        this.connection = new XMPPConnection(createConnectionConfiguration(this.config.getDescription(), this.config.getDisplayName()));
        this.taskQueue.start();
        // The jid is fixed here once; it is what chatCreated uses for the local RosterUser and
        // what logOff prints.
        this.jid = XmppAddressUtils.formatJid(this.config);

        this.initialized = true;
    }

    /**
     * Exceptions raised by the task are logged here and not passed back to whoever queued it.
     */
    private void enqueueTask(final ConnectionTask task) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    task.execute();
                } catch (XMPPException e) {
                    Log.exception("Communication was interrupted:", e);
                } catch (Exception e) {
                    Log.exception("Unexpected exception occurred.", e);
                }
            }
        };
        this.taskQueue.execute(runnable);
    }

    private void checkNotDisposed() {
        Preconditions.checkState(!this.disposed, "ChatConnection was disposed");
    }

    private void checkAuthenticated() {
        Preconditions.checkState(this.isLoggedIn(), "Not connected/authenticated");
    }

    private void ensureNotConnected() {
        if (this.isLoggedIn()) {
            throw new IllegalStateException("Already connected/authenticated");
        }
    }

    private ChatStateManager getChatStateManager() {
        return ChatStateManager.getInstance(this.getConnection());
    }

    /**
     * On the connection thread the task runs inline, since waiting on a latch for a task queued
     * behind the current one would stall that thread. Elsewhere the caller waits. Exceptions from
     * the queued task are logged by enqueueTask, so only the inline path throws XMPPException.
     */
    private void executeSynchronously(final ConnectionTask task) throws XMPPException {
        if (this.isOnConnectionThread()) {
            task.execute();
        } else {
            final CountDownLatch latch = new CountDownLatch(1);
            this.enqueueTask(new ConnectionTask() {
                @Override
                public void execute() throws XMPPException {
                    try {
                        task.execute();
                    } finally {
                        // Counted down in finally, so the waiting caller is released even when the
                        // task throws.
                        latch.countDown();
                    }
                }
            });
            try {
                latch.await();
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * These three synchronized accessors share this instance's monitor with dispose.
     */
    private synchronized XMPPConnection getConnection() {
        return this.connection;
    }

    private synchronized boolean isConnected() {
        return this.getConnection().isConnected();
    }

    private synchronized boolean isConnectionAuthenticated() {
        return this.getConnection().isAuthenticated();
    }

    private void clearListeners() {
        synchronized (this.listeners) {
            this.listeners.clear();
        }
    }

    private void login() {
        this.checkNotDisposed();

        this.enqueueTask(new ConnectionTask() {
            @Override
            public void execute() throws XMPPException {
                // The tooltip value serves as the login user name and as the tag in the log
                // messages.
                final String jidCopy = configOf(ChatConnection.this).getTooltip();
                try {
                    // Throws IllegalStateException when already logged in. That is not caught
                    // below; enqueueTask logs it, and no forced log-off follows.
                    ensureNotConnected(ChatConnection.this);

                    final ConnectionConfiguration config = createConnectionConfiguration(
                            configOf(ChatConnection.this).getDescription(), configOf(ChatConnection.this).getDisplayName());

                    connectAndLogin(ChatConnection.this, jidCopy, config);
                } catch (XMPPException e) {
                    Log.trace("[" + jidCopy + "] failed to authenticate into chat server.");
                    // On an XMPP failure, a forced log-off is queued to disconnect and drop
                    // listeners, and then the exception is rethrown for enqueueTask to log.
                    logOff(ChatConnection.this, true);
                    throw e;
                }
            }
        });
    }

    /**
     * Must run on the connection thread, as the login task does.
     */
    private void connectAndLogin(String jidCopy, ConnectionConfiguration config) throws XMPPException {
        if (!this.isOnConnectionThread()) {
            throw new XMPPException("Connection and Authentication must be done on the conection thread..");
        }

        // Built from the configuration only for the trace messages, as host and service name
        // joined by a slash.
        final String server = config.getHost() + "/" + config.getServiceName();
        Log.trace("Connecting to chat server [" + server + "] ...");
        this.getConnection().connect();
        Log.trace("Connected to chat server [" + server + "].");

        // Removing before adding keeps each listener registered once, even when login runs again
        // on the same connection.
        this.getConnection().removeConnectionListener(this.connectionListener);
        this.getConnection().addConnectionListener(this.connectionListener);

        this.getConnection().getChatManager().removeChatListener(this.chatManagerListener);
        this.getConnection().getChatManager().addChatListener(this.chatManagerListener);

        // Sessions are initialized and listeners told of the connection before authentication, so
        // onConnected fires even when the login below fails.
        this.sessionManager.initialize();

        this.notifyConnected(this);

        Log.debug("Logging in with user [" + jidCopy + "] ...");
        // Smack's three-argument login takes user name, password and resource, supplied here by
        // the tooltip, short name and label of the config.
        this.getConnection().login(jidCopy, this.config.getShortName(), this.config.getLabel());

        // Features are probed before the authenticated flag is set.
        final FeatureLookup features = this.detectFeatures(this);
        // Set before the listeners are re-attached and notified, so code reacting to onLoggedIn
        // passes checkAuthenticated.
        this.authenticated = true;
        Log.trace("[" + jidCopy + "] logged into chat server.");

        // Replays every stored packet listener onto the connection; reattachListeners itself
        // insists on the connection thread.
        this.packetWriterListeners.reattachListeners();
        this.packetListeners.reattachListeners();
        this.sessionManager.loadFeatures(features);
        // getUser is the full address the server assigned to this session.
        this.notifyLoggedIn(this.getConnection().getUser(), features);
    }

    /**
     * Any exception from the server query is logged and turned into FeatureLookup.EMPTY, so a
     * failed probe does not fail the login.
     */
    private FeatureLookup detectFeatures(ChatConnection chatConnection) throws XMPPException {
        if (!isOnConnectionThread()) {
            throw new XMPPException("Feature detection must be done on the connection thread.");
        }

        try {
            return ServerFeatureSet.queryServerFeatures(chatConnection.getConnection());
        } catch (Exception e) {
            DebugManager.getDefault().printException("Failed to retrieve supported connection features.", e);
            return FeatureLookup.EMPTY;
        }
    }

    private ConnectionListener createConnectionListener() {
        return new ConnectionListener() {
            @Override
            public void connectionClosed() {
                ChatConnection.notifyConnectionClosed(ChatConnection.this);
            }

            @Override
            public void connectionClosedOnError(Exception e) {
                Log.exception("The connection to the XMPP server was shutdown unexpectedly.", e);
                // Clearing the flag makes later public operations fail checkAuthenticated until
                // the watchdog sees the connection back.
                setAuthenticated(ChatConnection.this, false);
                notifyConnectionClosedOnError(ChatConnection.this, e);
        }

            @Override
            public void reconnectingIn(int seconds) {
                notifyReconnecting(ChatConnection.this, seconds);
    }

            @Override
            public void reconnectionFailed(Exception e) {
                notifyReconnectionFailed(ChatConnection.this, e);
            }

            @Override
            public void reconnectionSuccessful() {
                // Smack's notice alone does not restore the flag. The watchdog checks, after the
                // delay, that the connection is both connected and authenticated.
                taskQueueOf(ChatConnection.this).executeDelayed(reconnectTaskOf(ChatConnection.this), RECONNECT_DELAY_MS);
            }
        };
    }

    /**
     * Polls until the connection is usable again. It stops if disposed or already marked logged
     * in, restores the flag and notifies listeners once Smack reports both connected and
     * authenticated, and otherwise schedules a fresh watchdog. Example: if the connection becomes
     * ready 500 ms after the first poll, the polls at 0, 200 and 400 ms reschedule, and the one at
     * roughly 600 ms announces reconnectionSuccessful.
     */
    private Runnable createConnectionWatchdog() {
        return new Runnable() {
            @Override
            public void run() {
                if (isDisposedOf(ChatConnection.this)) {
                    return;
                }
                if (isAuthenticatedOf(ChatConnection.this)) {
                    return;
                }

                // Both checks are needed: a reconnected socket that has not yet authenticated
                // keeps the watchdog polling.
                if (isConnectedOf(ChatConnection.this) && isConnectionAuthenticatedOf(ChatConnection.this)) {
                    setAuthenticated(ChatConnection.this, true);
                    notifyReconnectionSuccessful(ChatConnection.this);
                    return;
                }

                taskQueueOf(ChatConnection.this).executeDelayed(reconnectTaskOf(ChatConnection.this), RECONNECT_DELAY_MS);
            }
        };
    }

    /**
     * Each new Smack chat, local or remote, is wrapped in a ChatSession and handed to listeners.
     */
    private ChatManagerListener createChatManagerListener() {
        return new ChatManagerListener() {
            @Override
            public void chatCreated(Chat smackChat, boolean local) {
                Log.trace("Chat created " + (local ? "locally with" : "remotely by") + " " + smackChat.getParticipant());
                final RosterUser localUser = new RosterUser(jidOf(ChatConnection.this), userNameOf(ChatConnection.this));
                String remoteName = null;
                // The roster supplies the remote display name; a participant not in the roster
                // gets a null name.
                final RosterEntry rosterEntry = ChatConnection.this.getSessionManager().findRosterEntry(smackChat.getParticipant());
                if (rosterEntry != null) {
                    remoteName = rosterEntry.getName();
                }
                final RosterUser remoteUser = new RosterUser(smackChat.getParticipant(), remoteName);

                ChatSession chatSession = new ChatSession(smackChat, ChatConnection.this, localUser, remoteUser);
                notifyChatEvent(ChatConnection.this, chatSession);
            }
        };
    }

    /**
     * Every notify method follows this pattern. It hops to the Swing event thread and iterates a
     * copy of the listeners, so callbacks may add or remove listeners, and the list lock is not
     * held while they run.
     */
    private void notifyChatEvent(final ChatConversation chatConversation) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                final List copy = listenerCopyOf(ChatConnection.this);
                for (final Iterator iterator = copy.iterator(); iterator.hasNext();) {
                    final ChannelEventListener listener = (ChannelEventListener) iterator.next();
                    listener.onChatEvent(chatConversation);
                }
            }
        });
    }

    /**
     * Listeners receive this instance here, before login has been attempted.
     */
    private void notifyConnected(final ChatConnection chatConnection) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                final List copy = listenerCopyOf(ChatConnection.this);
                for (final Iterator iterator = copy.iterator(); iterator.hasNext();) {
                    final ChannelEventListener listener = (ChannelEventListener) iterator.next();
                    listener.onConnected(chatConnection);
                }
            }
        });
    }

    private void notifyLoggedIn(final String user, final FeatureLookup features) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                final List copy = listenerCopyOf(ChatConnection.this);
                for (final Iterator iterator = copy.iterator(); iterator.hasNext();) {
                    final ChannelEventListener listener = (ChannelEventListener) iterator.next();
                    listener.onLoggedIn(user, features);
                }
            }
        });
    }

    private void notifyReconnectionSuccessful() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                final List copy = listenerCopyOf(ChatConnection.this);
                for (final Iterator iterator = copy.iterator(); iterator.hasNext();) {
                    final ChannelEventListener listener = (ChannelEventListener) iterator.next();
                    listener.reconnectionSuccessful();
                }
            }
        });
    }

    private void notifyReconnectionFailed(final Exception error) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                final List copy = listenerCopyOf(ChatConnection.this);
                for (final Iterator iterator = copy.iterator(); iterator.hasNext();) {
                    final ChannelEventListener listener = (ChannelEventListener) iterator.next();
                    listener.reconnectionFailed(error);
                }
            }
        });
    }

    private void notifyReconnecting(final int seconds) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                final List copy = listenerCopyOf(ChatConnection.this);
                for (final Iterator iterator = copy.iterator(); iterator.hasNext();) {
                    final ChannelEventListener listener = (ChannelEventListener) iterator.next();
                    listener.reconnectingIn(seconds);
                }
            }
        });
    }

    private void notifyConnectionClosed() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                final List copy = listenerCopyOf(ChatConnection.this);
                for (final Iterator iterator = copy.iterator(); iterator.hasNext();) {
                    final ChannelEventListener listener = (ChannelEventListener) iterator.next();
                    listener.connectionClosed();
                }
            }
        });
    }

    private void notifyConnectionClosedOnError(final Exception error) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                final List copy = listenerCopyOf(ChatConnection.this);
                for (final Iterator iterator = copy.iterator(); iterator.hasNext();) {
                    final ChannelEventListener listener = (ChannelEventListener) iterator.next();
                    listener.connectionClosedOnError(error);
                }
            }
        });
    }

    /**
     * Returns a new ArrayList taken under the list's lock, which the caller may iterate freely.
     */
    private List copyListeners() {
        synchronized (this.listeners) {
            return new ArrayList(this.listeners);
        }
    }

    /**
     * The static accessors below let the anonymous inner classes and PacketListenerRegistry reach
     * private state and methods through a ChatConnection argument.
     */
    public static XMPPConnection connectionOf(
            ChatConnection chatConnection) {
        return chatConnection.getConnection();
    }

    public static ChatManagerListener chatManagerListenerOf(
            ChatConnection chatConnection) {
        return chatConnection.chatManagerListener;
    }

    public static ConnectionListener connectionListenerOf(
            ChatConnection chatConnection) {
        return chatConnection.connectionListener;
    }

    public static String jidOf(ChatConnection chatConnection) {
        return chatConnection.jid;
    }

    /**
     * Returns the value it stored, not the previous one.
     */
    public static boolean setAuthenticated(ChatConnection chatConnection, boolean b) {
        chatConnection.authenticated = b;
        return b;
    }

    public static ChatStateManager chatStateManagerOf(ChatConnection chatConnection) {
        return chatConnection.getChatStateManager();
    }

    public static RosterSessionManager sessionManagerOf(ChatConnection chatConnection) {
        return chatConnection.sessionManager;
    }

    public static DisplayLabels configOf(ChatConnection chatConnection) {
        return chatConnection.config;
    }

    public static void ensureNotConnected(ChatConnection chatConnection) {
        chatConnection.ensureNotConnected();
    }

    public static void connectAndLogin(ChatConnection chatConnection, String jidCopy,
            ConnectionConfiguration config) throws XMPPException {
        chatConnection.connectAndLogin(jidCopy, config);
    }

    public static void logOff(ChatConnection chatConnection, boolean force) {
        chatConnection.logOff(force);
    }

    public static void notifyConnectionClosed(ChatConnection chatConnection) {
        chatConnection.notifyConnectionClosed();
    }

    public static void notifyConnectionClosedOnError(ChatConnection chatConnection, Exception e) {
        chatConnection.notifyConnectionClosedOnError(e);
    }

    public static void notifyReconnecting(ChatConnection chatConnection, int seconds) {
        chatConnection.notifyReconnecting(seconds);
    }

    public static void notifyReconnectionFailed(ChatConnection chatConnection, Exception error) {
        chatConnection.notifyReconnectionFailed(error);
    }

    /**
     * Each call builds a new watchdog Runnable, so every reschedule queues a fresh instance.
     */
    public static Runnable reconnectTaskOf(ChatConnection chatConnection) {
        return chatConnection.createConnectionWatchdog();
    }

    public static ChatConnectionManager taskQueueOf(ChatConnection chatConnection) {
        return chatConnection.taskQueue;
    }

    public static boolean isDisposedOf(ChatConnection chatConnection) {
        return chatConnection.isDisposed();
    }

    public static boolean isAuthenticatedOf(ChatConnection chatConnection) {
        return chatConnection.authenticated;
    }

    public static boolean isConnectedOf(ChatConnection chatConnection) {
        return chatConnection.isConnected();
    }

    public static boolean isConnectionAuthenticatedOf(ChatConnection chatConnection) {
        return chatConnection.isConnectionAuthenticated();
    }

    public static void notifyReconnectionSuccessful(ChatConnection chatConnection) {
        chatConnection.notifyReconnectionSuccessful();
    }

    public static String userNameOf(ChatConnection chatConnection) {
        return chatConnection.userName;
    }

    public static void notifyChatEvent(ChatConnection chatConnection, ChatConversation chatSession) {
        chatConnection.notifyChatEvent(chatSession);
    }

    public static List listenerCopyOf(ChatConnection chatConnection) {
        return chatConnection.copyListeners();
    }

    /**
     * Used by PacketListenerRegistry.reattachListeners; off the connection thread it throws
     * IllegalStateException.
     */
    public static void checkOnConnectionThread(ChatConnection chatConnection) {
        chatConnection.checkOnConnectionThread();
    }
}
