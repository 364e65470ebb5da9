/*
 * Starts an ImageServer on a temporary data folder with two users, swaps the JVM's default
 * SSLContext for one built from ChatServer's trust store, and logs robin in through LoginFlow and
 * terry through a hand-built ChatConnection. It then drives both sides: presence, a message from
 * terry, a reply typed in robin's chat window with Enter, and the no-study dialog. Every check
 * polls through StandInSession.waitFor, and each read of Swing state runs on the event thread
 * through onEdt. The finally block tears down in a fixed order: chat server, robin's sessions, an
 * event-queue flush, terry's connection, the saved SSLContext, then the HTTP server.
 */
package MelvaVo;

import com.sun.net.httpserver.HttpServer;
import com.syrobex.datamodels.user.Privilege;
import com.syrobex.viewer.im.model.RosterPresence;

import imageserver.ChatServer;
import imageserver.ImageServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.jivesoftware.smack.packet.Message;
import org.junit.jupiter.api.Test;

/**
 * Chat and presence on the chat server that the image server's stand-in starts: Robin logs in as a
 * start with -baseURL, -user and -password does, Terry through the program's ChatConnection with
 * the labels that InstantMessagingFactory gives it (the session id of Terry's login is the
 * password). Each sees the other available, and a message goes each way.
 */
class InstantMessagingTest {

    /**
     * Suffix of both bare addresses; terry's DisplayLabels also returns it as the display name,
     * and the roster and contact-table lookups build their addresses from it.
     */
    private static final String DOMAIN = "chat.localhost";

    @Test
    void twoUsersSeeEachOtherAndExchangeMessages() throws Exception {
        // A fresh temporary folder for each run serves as the server's data root, holding control/
        // and users.properties.
        final File data = Files.createTempDirectory("chat").toFile();
        // The folder must exist before Files.copy, which does not create parent directories.
        new File(data, "control").mkdirs();
        // The example control file: the search form and the chat domain
        Files.copy(new File("stubs/imageserver/data/control/MelvaVo.cfg").toPath(), new File(data, "control/MelvaVo.cfg").toPath());
        // The passwords here are the ones the two logins below use; robin gets view_image and
        // instant_messaging, while terry gets instant_messaging alone.
        Files.writeString(new File(data, "users.properties").toPath(), "robin.password = one\nrobin.firstName = Robin\n"
            + "robin.lastName = Radiologist\nrobin.privileges = view_image instant_messaging\nterry.password = two\n"
            + "terry.firstName = Terry\nterry.lastName = Transcriptionist\nterry.privileges = instant_messaging\n");
        // Port 0 lets the system pick a free port; the real port is read back from getAddress() to
        // build the base URL.
        final HttpServer server = ImageServer.start(data, 0);
        // Saved so the finally block can restore the JVM-wide default after the test replaces it.
        final SSLContext jvmDefault = SSLContext.getDefault();
        // Declared outside the try so finally can dispose it; it stays null if anything fails
        // before it is built, which the null check in finally covers.
        ChatConnection terry = null;
        try {
            // The JVM trusts the stand-in's HTTPS front, as the javax.net.ssl.trustStore it prints has it
            final TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(ChatServer.trustStore());
            final SSLContext tls = SSLContext.getInstance("TLS");
            // Null key managers mean this side presents no certificate; a null SecureRandom uses
            // the default source.
            tls.init(null, trust.getTrustManagers(), null);
            // This changes what every later SSLContext.getDefault() caller in the JVM gets, which
            // is why finally puts jvmDefault back.
            SSLContext.setDefault(tls);

            // The trailing slash makes the base URL a directory, so relative paths resolve under
            // it.
            final URL baseUrl = new URL("http://localhost:" + server.getAddress().getPort() + "/");
            // startLogin has to leave robin's session registered, because the next line fetches it
            // without waiting.
            new LoginFlow(new ApplicationInitialisationPerformer(new ArgumentParser().parse(new String[] {"-baseURL:" + baseUrl,
                "-user:robin", "-password:one"}))).startLogin();
            // get(0) throws if the login left no session for that host and user, so the test fails
            // right here.
            final ProtocolRepository robin = (ProtocolRepository) WorkflowService.getInstance().findSessions("localhost", "robin").get(0);

            // This HTTP login is used only to obtain a session id, which then reaches the chat
            // connection through getShortName below.
            final String terrySession = new UserLoader().loadUser(new ServerConnectionSettings(baseUrl, "terry", "two", null, null,
                ProtocolRepository.CLIENT_VERSION)).getSessionId().getValue();
            terry = new ChatConnection(new NameSource() {
                public String getDescription() {
                    return "Terry Transcriptionist";
                }

                public String getName() {
                    return "terry";
                }

                // Answers true for every privilege, so no privilege check stops terry's chat.
                public boolean grants(Privilege privilege) {
                    return true;
                }
            }, new DisplayLabels() {
                public String getShortName() {
                    return terrySession;
                }

                public String getDescription() {
                    return baseUrl.getHost();
                }

                public String getTooltip() {
                    return "terry";
                }

                public String getDisplayName() {
                    return DOMAIN;
                }

                public String getLabel() {
                    return "MelvaVo.test";
                }
            });
            // Effectively final copy for the lambdas below; terry itself is assigned inside the
            // try, so lambdas cannot capture it.
            final ChatConnection terryChat = terry;
            // The one-element array lets the event-thread lambda hand the model back; later reads
            // of it also go through onEdt.
            final RosterModel[] terryRoster = new RosterModel[1];
            EventQueue.invokeAndWait(() -> terryRoster[0] = new RosterModel(terryChat.getSessionManager()));
            // Copy-on-write because the listener may add from another thread while the test thread
            // reads.
            final List<ChatConversation> conversations = new CopyOnWriteArrayList<ChatConversation>();
            // Registered before connect, so no conversation event fired during or after login is
            // missed.
            terry.addChatConnectionListener(new ChannelEventAdapter() {
                public void onChatEvent(ChatConversation conversation) {
                    conversations.add(conversation);
                }
            });
            terry.connect();
            // Presence is sent only once login is confirmed; waitFor keeps polling until the
            // condition holds.
            StandInSession.waitFor(terryChat::isLoggedIn);
            MessagingUtilities.sendPresence(terry, RosterPresence.AVAILABLE);

            // Each sees the other available: Terry on the roster, Robin in the Messaging tab's table
            StandInSession.waitFor(() -> onEdt(() -> available(terryRoster[0].getObject("robin@" + DOMAIN))));
            // On robin's side terry is looked up in any InnerTable under the search frame, walked
            // by contactRow.
            StandInSession.waitFor(() -> onEdt(() -> available(contactRow(robin.getSearchFrame(), "terry@" + DOMAIN))));

            // Terry writes to Robin, whose chat window shows it
            terry.startChat(new Jid("robin@" + DOMAIN));
            // startChat fires the listener registered above; the first captured conversation is
            // taken as the one with robin.
            StandInSession.waitFor(() -> !conversations.isEmpty());
            final ChatConversation conversation = conversations.get(0);
            // Both lists are filled by the participant's callbacks, which may run on other
            // threads, hence copy-on-write.
            final List<String> sent = new CopyOnWriteArrayList<String>();
            final List<String> received = new CopyOnWriteArrayList<String>();
            // Added before sendText, so onMessageSent for the outgoing text is caught.
            conversation.addParticipant(new ChatEventAdapter() {
                public void onMessageSent(Message message) {
                    sent.add(message.getBody());
                }

                public void onMessageReceived(Message message) {
                    received.add(message.getBody());
                }
            });
            conversation.sendText("Please look at the CT of Jane Doe");
            final JTextArea[] input = new JTextArea[1];
            // Finding a showing transcript that contains the text also shows that robin's window
            // received it; the lambda stores the input area as it tests it.
            StandInSession.waitFor(() -> onEdt(() -> (input[0] = chatInput("Please look at the CT of Jane Doe")) != null));
            // equals rather than contains: exactly one sent body is expected, so a second send
            // would keep the wait from succeeding.
            StandInSession.waitFor(() -> sent.equals(List.of("Please look at the CT of Jane Doe")));

            // Robin answers in the chat window, with Enter
            EventQueue.invokeAndWait(() -> {
                input[0].setText("On it");
                // Fires whatever action the area binds to a plain Enter keystroke, as pressing
                // Enter would, with no key event dispatched.
                input[0].getActionMap().get(input[0].getInputMap().get(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0)))
                    .actionPerformed(new ActionEvent(input[0], ActionEvent.ACTION_PERFORMED, null));
            });
            // robin's reply arrives in terry's conversation as a received message.
            StandInSession.waitFor(() -> received.contains("On it"));
            // With no study shown, Send link to current study says so (and sends no link)
            EventQueue.invokeLater(() -> StandInSession.find(SwingUtilities.getWindowAncestor(input[0]), JButton.class,
                "Send link to current study").doClick());
            // The click above is queued with invokeLater, so the dialog it opens cannot block the
            // test thread; the test polls for the dialog instead.
            StandInSession.waitFor(() -> onEdt(() -> noStudyDialog() != null));
            // Disposing on the event thread closes the dialog before teardown starts.
            EventQueue.invokeAndWait(() -> noStudyDialog().dispose());

        } finally {
            // The chat server goes first, as in ChatStandInTest
            ChatServer.stop();
            // Closes every robin session found, not just the first.
            for (final Object robin : WorkflowService.getInstance().findSessions("localhost", "robin")) {
                WorkflowService.getInstance().closeSession((ProtocolRepository) robin);
            }
            // An empty invokeAndWait returns only after the events queued by the closes have run,
            // before terry is disposed.
            EventQueue.invokeAndWait(() -> { });
            if (terry != null) {
                terry.dispose();
            }
            SSLContext.setDefault(jvmDefault);
            // A delay of 0 stops the HTTP server without waiting for open exchanges.
            server.stop(0);
        }
    }

    /**
     * Runs the condition on the event thread and returns its answer on the caller's thread; an
     * exception from the condition is caught there and rethrown here, so waitFor sees it instead
     * of it being lost on the event thread.
     */
    private static boolean onEdt(final Callable<Boolean> condition) throws Exception {
        final boolean[] result = new boolean[1];
        final Exception[] failure = new Exception[1];
        EventQueue.invokeAndWait(() -> {
            try {
                result[0] = condition.call();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        return result[0];
    }

    private static boolean available(final RosterContact contact) {
        // A null contact is not yet listed; otherwise the computed roster presence is mapped to a
        // PresenceStatus and compared with AVAILABLE.
        return contact != null && PresenceStatus.forPresence(contact.getComputedRosterPresence()) == PresenceStatus.AVAILABLE;
    }

    /** The contact of the address among the rows of the frame's contact tables, or null. */
    private static RosterContact contactRow(final Container frame, final String address) {
        // Depth-first: the rows of an InnerTable are scanned but its children are not searched,
        // while other containers are recursed into.
        for (final Component child : frame.getComponents()) {
            if (child instanceof InnerTable) {
                final InnerTable table = (InnerTable) child;
                for (int row = 0; row < table.getRowCount(); row++) {
                    final Object item = table.getItemAt(row);
                    // Matched on the bare address, the same form the caller builds from DOMAIN.
                    if (item instanceof RosterContact && address.equals(((RosterContact) item).getBareAddress())) {
                        return (RosterContact) item;
                    }
                }
            } else if (child instanceof Container) {
                final RosterContact found = contactRow((Container) child, address);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Looks only at showing windows and returns the first Dialog with this exact title.
     */
    private static Dialog noStudyDialog() {
        for (final Window window : Window.getWindows()) {
            if (window instanceof Dialog && window.isShowing() && "No current study".equals(((Dialog) window).getTitle())) {
                return (Dialog) window;
            }
        }
        return null;
    }

    /** The input field of the showing chat window whose transcript holds the text, or null. */
    private static JTextArea chatInput(final String text) throws Exception {
        // Only showing windows count, so a closed chat window with the same text is skipped.
        for (final Window window : Window.getWindows()) {
            if (window.isShowing()) {
                final JTextComponent transcript = StandInSession.find(window, ChatTranscriptPane.class, null);
                // The whole transcript text, from offset 0 to its length, is searched for the
                // substring.
                if (transcript != null && transcript.getDocument().getText(0, transcript.getDocument().getLength()).contains(text)) {
                    return editableArea(window);
                }
            }
        }
        return null;
    }

    /**
     * Depth-first, returning the first editable JTextArea; a non-editable JTextArea is searched
     * like any other container, and a null result lets the loop go on to the next sibling.
     */
    private static JTextArea editableArea(final Container container) {
        for (final Component child : container.getComponents()) {
            final JTextArea found = child instanceof JTextArea && ((JTextArea) child).isEditable() ? (JTextArea) child
                : child instanceof Container ? editableArea((Container) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
