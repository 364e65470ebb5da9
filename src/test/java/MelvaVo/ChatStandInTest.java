package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.syrobex.datamodels.user.Privilege;
import com.syrobex.ivservice.protocol.intelevieweruserservice.MelvaVoUserServiceClient;
import com.syrobex.ivservice.protocol.intelevieweruserservice.models.UserLocation;
import com.syrobex.viewer.im.model.RosterPresence;

import imageserver.ChatServer;
import imageserver.ImageServer;

import java.awt.EventQueue;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.swing.JButton;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The chat server of the image server's stand-in, reached as the viewer reaches it: Robin and
 * Terry each log in to the image server and then to the chat through the program's ChatConnection
 * (the session id is the password), as InstantMessagingTest's Terry does.
 */
class ChatStandInTest {

    /**
     * Every address is name@DOMAIN, so it must match the chat domain in the example control file.
     */
    private static final String DOMAIN = "chat.localhost";

    /**
     * Kept so stopStandIn can dispose every connection made.
     */
    private final List<ChatConnection> connections = new ArrayList<ChatConnection>();
    /** The roster of each connection, as the Messaging tab's, made before the login. */
    private final Map<ChatConnection, RosterModel> rosters = new HashMap<ChatConnection, RosterModel>();
    private HttpServer server;
    private URL baseUrl;
    private SSLContext jvmDefault;

    @BeforeEach
    void startStandIn() throws Exception {
        final File data = Files.createTempDirectory("chat").toFile();
        new File(data, "control").mkdirs();
        // The example control file: the chat domain and the user service
        Files.copy(new File("stubs/imageserver/data/control/MelvaVo.cfg").toPath(), new File(data, "control/MelvaVo.cfg").toPath());
        // Two users in different groups, and only the first may broadcast. Their groups are the
        // three the server offers.
        Files.writeString(new File(data, "users.properties").toPath(), "robin.password = one\nrobin.firstName = Robin\n"
            + "robin.lastName = Radiologist\nrobin.privileges = instant_messaging message_broadcasting\nrobin.groups = Radiologists\n"
            + "terry.password = two\nterry.firstName = Terry\nterry.lastName = Transcriptionist\n"
            + "terry.privileges = instant_messaging\nterry.groups = Transcriptionists, Night Shift\n");
        // Port 0 lets the system pick a free port, which is read back for the URL.
        server = ImageServer.start(data, 0);
        baseUrl = new URL("http://localhost:" + server.getAddress().getPort() + "/");
        // The JVM trusts the stand-in's HTTPS front, as the javax.net.ssl.trustStore it prints has it
        jvmDefault = SSLContext.getDefault();
        final TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(ChatServer.trustStore());
        final SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        SSLContext.setDefault(tls);
    }

    @AfterEach
    void stopStandIn() throws Exception {
        // The server goes first: Smack 3.1's disconnect waits for the server to end the stream, which
        // it may never be asked to (its packet writer can miss the wake-up that sends the end)
        ChatServer.stop();
        for (final ChatConnection connection : connections) {
            connection.dispose();
        }
        SSLContext.setDefault(jvmDefault);
        server.stop(0);
    }

    @Test
    void aBroadcastToAGroupReachesItsMembers() throws Exception {
        final List<FeatureLookup> features = new CopyOnWriteArrayList<FeatureLookup>();
        // Only the sender's login features are collected, and only the receiver's messages.
        final ChatConnection robin = chat("robin", "one", features, null);
        final List<Message> terryReceived = new CopyOnWriteArrayList<Message>();
        chat("terry", "two", null, terryReceived);
        // Features come with the login event, which may arrive after the login wait has ended.
        StandInSession.waitFor(() -> !features.isEmpty());

        // The server offers the broadcast, with its groups to choose among (the dialog's recipients)
        assertTrue(features.get(0).isFeatureEnabled(RosterFeature.SYROBEX_BROADCAST_MESSAGE_FEATURE));
        final BroadcastIQ offered = (BroadcastIQ) features.get(0).getFeatureData(RosterFeature.SYROBEX_BROADCAST_MESSAGE_FEATURE);
        assertEquals(Set.of("Radiologists", "Transcriptionists", "Night Shift"), offered.getGroups());
        // The dialog shows a group checked as a button above the message, not cut to a sliver;
        // pressing the button takes the group off
        final ColoredLabel group = BroadcastMessageDialog.newRecipient("Group", "Night Shift", false);
        final BroadcastMessageDialog[] dialog = new BroadcastMessageDialog[1];
        final JButton[] chip = new JButton[1];
        // Built on the event thread; setVisible goes by invokeLater so a modal show cannot block
        // the test thread.
        EventQueue.invokeAndWait(() -> dialog[0] = new BroadcastMessageDialog(null, Set.of(group)));
        EventQueue.invokeLater(() -> dialog[0].setVisible(true));
        StandInSession.waitFor(() -> onEdt(() -> dialog[0].isShowing()));
        EventQueue.invokeAndWait(() -> BroadcastMessageDialog.selectionPanelOf(dialog[0]).select(group));
        // The chip is assigned inside the wait. A width above zero means it has been laid out.
        StandInSession.waitFor(() -> onEdt(() -> (chip[0] = StandInSession.find(dialog[0], JButton.class, "Night Shift")) != null
            && chip[0].getWidth() > 0));
        assertTrue(onEdt(() -> SwingUtilities.getAncestorOfClass(JViewport.class, chip[0]).getHeight() >= chip[0].getPreferredSize().height));
        EventQueue.invokeAndWait(() -> chip[0].doClick());
        assertTrue(onEdt(() -> dialog[0].getRecipients().isEmpty()));
        EventQueue.invokeAndWait(() -> dialog[0].dispose());

        // The message to a group, as MessagingUtilities.broadcastMessage sends it, reaches Terry
        final BroadcastIQ broadcast = new BroadcastIQ("robin@" + DOMAIN, "The CT scanner is down");
        broadcast.addGroup("Night Shift");
        robin.sendPacket(broadcast);
        StandInSession.waitFor(() -> !terryReceived.isEmpty());
        assertEquals("The CT scanner is down", terryReceived.get(0).getBody());
        // The sender's full address carries a resource after the slash.
        assertTrue(terryReceived.get(0).getFrom().startsWith("robin@" + DOMAIN + "/"));
    }

    @Test
    void aContactWhoLogsOutIsOffline() throws Exception {
        // This user logs in first, so the second learns this presence only through the server's
        // answer to the probe.
        final ChatConnection terry = chat("terry", "two", null, null);
        // Robin logs in after Terry: the server answers his presence probe with Terry's
        final RosterModel robinRoster = roster(chat("robin", "one", null, null));
        StandInSession.waitFor(() -> onEdt(() -> presence(robinRoster, "terry") == PresenceStatus.AVAILABLE));

        terry.disconnect();
        // Any status but AVAILABLE passes; the exact offline status is not pinned.
        StandInSession.waitFor(() -> onEdt(() -> presence(robinRoster, "terry") != PresenceStatus.AVAILABLE));
    }

    @Test
    void messagesToAUserWhoLoggedOutAreDeliveredAtTheNextLoginInOrderWithTheTimeSent() throws Exception {
        final ChatConnection robin = chat("robin", "one", null, null);
        // Logs in and out at once, so the recipient is known to the server but offline.
        chat("terry", "two", null, null).dispose();

        final List<ChatConversation> conversations = new CopyOnWriteArrayList<ChatConversation>();
        robin.addChatConnectionListener(new ChannelEventAdapter() {
            public void onChatEvent(ChatConversation conversation) {
                conversations.add(conversation);
            }
        });
        // The conversation comes through the listener, not as a return value.
        robin.startChat(new Jid("terry@" + DOMAIN));
        StandInSession.waitFor(() -> !conversations.isEmpty());
        // Rounded down to the second because stamps carry whole seconds; 12345678 ms becomes
        // 12345000.
        final long sent = System.currentTimeMillis() / 1000 * 1000;
        for (final String text : List.of("A", "B", "C", "D")) {
            conversations.get(0).sendText(text);
        }
        // More than a second passes, so a stamp of the time sent is at least a second before the
        // login.
        Thread.sleep(1500);

        // Terry logs in again: the messages come in the order sent, stamped (to the second) with the
        // time sent, not with the time of the login
        final long login = System.currentTimeMillis();
        final List<Message> terryReceived = new CopyOnWriteArrayList<Message>();
        chat("terry", "two", null, terryReceived);
        StandInSession.waitFor(() -> terryReceived.size() == 4);
        for (int i = 0; i < 4; i++) {
            assertEquals("ABCD".substring(i, i + 1), terryReceived.get(i).getBody());
            final long stamp = XmppDelayUtils.getDelayInformation(terryReceived.get(i)).getStamp().getTime();
            // With sent 12345000 and login 12346600, stamps from 12345000 to 12345600 pass; a
            // stamp of the login time would fail.
            assertTrue(stamp >= sent && stamp <= login - 1000, "stamp " + stamp);
        }
    }

    @Test
    void contactDetailsHoldTheNameAndTheLocationThatSetLocationRecorded() throws Exception {
        // This user must be on the chat server for the other user's roster to carry the details.
        chat("robin", "one", null, null);
        // Set Location's call of the user service
        MelvaVoUserServiceClient.createUserService(baseUrl, "robin", session("robin", "one"))
            .setUserLocation("robin", new UserLocation("Reading Room 2", "555-0102"));

        // Terry, logging in, asks for the details of his contacts
        final RosterModel terryRoster = roster(chat("terry", "two", null, null));
        // The contact may be missing until the roster fills, so it is checked for null before its
        // location. Both reads run on the event thread.
        StandInSession.waitFor(() -> onEdt(() -> contact(terryRoster, "robin") != null
            && "Reading Room 2".equals(contact(terryRoster, "robin").getSessionLocation())));
        assertEquals("Robin Radiologist", onEdtValue(() -> contact(terryRoster, "robin").getFullName()));
        assertEquals("555-0102", onEdtValue(() -> contact(terryRoster, "robin").getSessionPhoneNumber()));

        // A location recorded later reaches Terry at once
        MelvaVoUserServiceClient.createUserService(baseUrl, "robin", session("robin", "one"))
            .setUserLocation("robin", new UserLocation("Reading Room 5", "555-0105"));
        // No new login: the change reaches the connected user on its own.
        StandInSession.waitFor(() -> onEdt(() -> "Reading Room 5".equals(contact(terryRoster, "robin").getSessionLocation())));
    }

    /**
     * The user logged in to the image server and then to the chat (a new session, labelled as
     * InstantMessagingFactory labels it), available; the features of the login and the messages
     * received are added to the lists given.
     */
    private ChatConnection chat(final String name, final String password, final List<FeatureLookup> features,
        final List<Message> messages) throws Exception {
        // The image server's session id, which is also the chat password.
        final String sessionId = session(name, password);
        final ChatConnection connection = new ChatConnection(new NameSource() {
            public String getDescription() {
                return name;
            }

            public String getName() {
                return name;
            }

            // Grants every privilege, so no chat feature is held back by the user's rights.
            public boolean grants(Privilege privilege) {
                return true;
            }
        }, new DisplayLabels() {
            public String getShortName() {
                return sessionId;
            }

            public String getDescription() {
                return baseUrl.getHost();
            }

            public String getTooltip() {
                return name;
            }

            public String getDisplayName() {
                return DOMAIN;
            }

            public String getLabel() {
                // The first eight characters of the session id; a shorter id would throw.
                return "MelvaVo." + sessionId.substring(0, 8);
            }
        });
        if (features != null) {
            connection.addChatConnectionListener(new ChannelEventAdapter() {
                public void onLoggedIn(String user, FeatureLookup lookup) {
                    features.add(lookup);
                }
            });
        }
        connections.add(connection);
        // Made on the event thread and before connect, so the roster sees what the server sends at
        // login.
        EventQueue.invokeAndWait(() -> rosters.put(connection, new RosterModel(connection.getSessionManager())));
        connection.connect();
        StandInSession.waitFor(connection::isLoggedIn);
        if (messages != null) {
            // The filter passes only Message packets, which is what makes the cast hold.
            connection.addPacketListener(packet -> messages.add((Message) packet), new PacketTypeFilter(Message.class));
        }
        MessagingUtilities.sendPresence(connection, RosterPresence.AVAILABLE);
        return connection;
    }

    private String session(final String name, final String password) throws Exception {
        // Logs in to the image server and returns the session id of the loaded user.
        return new UserLoader().loadUser(new ServerConnectionSettings(baseUrl, name, password, null, null,
            ProtocolRepository.CLIENT_VERSION)).getSessionId().getValue();
    }

    private RosterModel roster(final ChatConnection connection) {
        return rosters.get(connection);
    }

    private static RosterContact contact(final RosterModel roster, final String name) {
        return roster.getObject(name + "@" + DOMAIN);
    }

    private static PresenceStatus presence(final RosterModel roster, final String name) {
        final RosterContact contact = contact(roster, name);
        // Null while the contact is not in the roster yet, so the waits keep polling.
        return contact == null ? null : PresenceStatus.forPresence(contact.getComputedRosterPresence());
    }

    private static boolean onEdt(final Callable<Boolean> condition) throws Exception {
        return onEdtValue(condition);
    }

    /**
     * Runs the call on the event thread and rethrows its exception on the calling thread. The list
     * carries the result out of the lambda, null included.
     */
    private static <T> T onEdtValue(final Callable<T> value) throws Exception {
        final List<T> result = new ArrayList<T>();
        final Exception[] failure = new Exception[1];
        EventQueue.invokeAndWait(() -> {
            try {
                result.add(value.call());
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        return result.get(0);
    }
}
