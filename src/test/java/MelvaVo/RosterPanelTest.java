/*
 * Builds a roster panel over a contact source that holds nothing and registers a request listener
 * that records the name of each request it receives. The test then uses reflection to read the
 * panel's private row listener and fires one selection and one close on it from the test thread.
 * It expects exactly one message request followed by one removal request.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syrobex.lib.preferences.NullPreferenceNodeInterface;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.jivesoftware.smack.RosterEntry;
import org.junit.jupiter.api.Test;

/**
 * The roster panel relays the row events of its contact list to its listeners as requests.
 */
class RosterPanelTest {

    /**
     * Contact source that adds and removes nothing and finds no entry for any jid, so the model
     * the panel wraps starts empty.
     */
    private static final class Source implements RosterManager {
        public void removeContact(RosterSessionListener listener) {
        }

        public void addContact(RosterSessionListener listener) {
        }

        public RosterEntry findRosterEntry(String jid) {
            return null;
        }
    }

    @Test
    void aSelectedRowAsksForAMessageAndAClosedOneForItsRemoval() throws Exception {
        final List<String> requests = new ArrayList<>();
        // One-element array so the lambda can pass the listener out of the event-thread block,
        // since a captured local must be effectively final.
        final RosterContactListener[] rows = new RosterContactListener[1];
        SwingUtilities.invokeAndWait(() -> {
            RosterPanel panel = new RosterPanel(new RosterModel(new Source()), new RosterSearcher(null), null, new JLabel(),
                    new NullPreferenceNodeInterface());
            panel.addListener(new RosterRequestListenerAdapter() {
                public void onMessageRequested(RosterContact contact) {
                    requests.add("message");
                }

                public void onContactRemoved(RosterContact contact) {
                    requests.add("remove");
                }
            });
            // The Runnable given to invokeAndWait cannot throw checked exceptions, so a missing
            // field or refused access is rethrown as an AssertionError and fails the test.
            try {
                Field field = RosterPanel.class.getDeclaredField("rowListener");
                field.setAccessible(true);
                rows[0] = (RosterContactListener) field.get(panel);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });

        // Null rows are enough here because the recording listener ignores the contact it is
        // given.
        rows[0].imageSelected(null);
        rows[0].imageClosed(null);
        // Comparing the whole list checks the order and also checks that each event produced
        // exactly one request.
        assertEquals(List.of("message", "remove"), requests);
    }
}
