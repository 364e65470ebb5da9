/*
 * Drives a RosterModel through a stub source. The test pulls the listener the model handed to the
 * source and feeds it roster, presence and directory updates on the event thread, then reads the
 * merged contact back. It also checks that a directory row without specialties yields an empty
 * list, and how RosterPresenceComparator orders presences.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.syrobex.viewer.im.model.RosterPresence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.ReportedData;
import org.junit.jupiter.api.Test;

/**
 * The chat roster as RosterModel keeps it from its source's updates: entries, the presence of
 * their resources and the directory fields of the dynamic roster.
 */
class RosterModelTest {

    /** A roster source that knows no XMPP entry and hands its listener to the test. */
    private static final class Source implements RosterManager {
        /**
         * Raw list of registered listeners; the test takes index 0 as the model's handler.
         */
        final List listeners = new ArrayList();

        /**
         * Adds the listener, so after the model is built the list holds whatever it registered
         * through this method.
         */
        public void removeContact(RosterSessionListener listener) {
            listeners.add(listener);
        }

        public void addContact(RosterSessionListener listener) {
            listeners.remove(listener);
        }

        /**
         * Returns null for every address, so the model gets no XMPP entry to draw on.
         */
        public RosterEntry findRosterEntry(String jid) {
            return null;
        }
    }

    /**
     * Blocks until the runnable has run on the Swing event thread. An assertion failing inside
     * surfaces as the InvocationTargetException that invokeAndWait throws.
     */
    private static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    private static Presence presence(String from, Presence.Type type, Presence.Mode mode) {
        // Built with a null status and priority 0; only type, mode and sender vary between calls.
        Presence p = new Presence(type, null, 0, mode);
        p.setFrom(from);
        return p;
    }

    @Test
    void bestPresenceOfAllResourcesAndDirectoryFields() throws Exception {
        final Source source = new Source();
        final RosterModel[] model = new RosterModel[1];
        onEdt(() -> {
            model[0] = new RosterModel(source);
            RosterSessionListener handler = (RosterSessionListener) source.listeners.get(0);
            handler.onRosterUpdated(Collections.singletonList("ann@chat"));
            // Listed but with no presence yet, the contact computes as offline.
            assertEquals(PresenceStatus.OFFLINE, PresenceStatus.forPresence(model[0].getObject("ann@chat").getComputedRosterPresence()));

            handler.onPresenceChanged(presence("ann@chat/desk", Presence.Type.available, Presence.Mode.away));
            handler.onPresenceChanged(presence("ann@chat/laptop", Presence.Type.available, Presence.Mode.available));
            // Two resources are reported: desk is away and laptop is available. The best of them,
            // available, wins.
            assertEquals(PresenceStatus.AVAILABLE, PresenceStatus.forPresence(model[0].getObject("ann@chat").getComputedRosterPresence()));
            handler.onPresenceChanged(presence("ann@chat/laptop", Presence.Type.unavailable, null));
            // Once laptop goes unavailable only desk is left, so the contact drops to away.
            assertEquals(PresenceStatus.AWAY, PresenceStatus.forPresence(model[0].getObject("ann@chat").getComputedRosterPresence()));

            ContactRecord record = new ContactRecord("ann@chat/desk");
            record.setProperty(ContactProperty.FirstName, "Ann");
            record.setProperty(ContactProperty.Specialties, Arrays.asList("Neuro", "MSK"));
            // One record is keyed by the full desk address and a later one by the bare address.
            // The fields of both end up on the single ann@chat contact.
            handler.onRosterAdded(Collections.singletonList(record));
            ContactRecord later = new ContactRecord("ann@chat");
            later.setProperty(ContactProperty.Email, "ann@site");
            handler.onRosterAdded(Collections.singletonList(later));

            RosterContact ann = model[0].getObject("ann@chat");
            assertEquals("Ann", ann.getFirstName());
            assertEquals("ann@site", ann.getEmail());
            assertEquals(Arrays.asList("Neuro", "MSK"), ann.getSpecialties());
            // A contact never listed is absent; the lookup does not create it.
            assertNull(model[0].getObject("bob@chat"));
        });
    }

    @Test
    void aDirectoryRowWithoutSpecialtiesHasNone() {
        ReportedData.Row row = new ReportedData.Row(Arrays.asList(
            new ReportedData.Field("bare-address", Arrays.asList("bob@chat"))));
        assertEquals(Collections.emptyList(), new DirectoryEntry(row).getSpecialties());
    }

    @Test
    void presencesSortMostAvailableFirst() {
        List presences = new ArrayList(Arrays.asList(RosterPresence.OFFLINE, RosterPresence.BUSY, null,
            RosterPresence.AVAILABLE, RosterPresence.AWAY));
        Collections.sort(presences, new RosterPresenceComparator());
        // Null sorts first, then available, away, busy and offline.
        assertEquals(Arrays.asList(null, RosterPresence.AVAILABLE, RosterPresence.AWAY, RosterPresence.BUSY,
            RosterPresence.OFFLINE), presences);
        assertNotNull(RosterPresence.AWAY.getPresence());
    }
}
