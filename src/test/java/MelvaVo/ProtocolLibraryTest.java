/*
 * Opens the protocol manager on a single-monitor layout template and works its CT library through
 * the frame's table and buttons on the event thread. The first test toggles the Active cell,
 * duplicates the first protocol and deletes it through its confirmation dialog. It then flushes
 * the display settings, reads the user's Layout profile file to see which protocols were stored,
 * and reloads the CT items through DisplayHostImpl. The second test reads the name Rename offers.
 * The third works DisplayHostImpl.ItemStore directly. findFrame and titles are lookups shared by
 * the tests.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrobex.tools.lib.concurrent.easyasync.AsyncReturn;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The protocol manager's library of a modality (the example Layout template's CT protocol): the
 * Active box sets a row active and leaves it private, a duplicate is listed at once, and the
 * duplicate and a deletion are stored in the user's Layout profile, from which the library is
 * read again; Rename offers the protocol's name.
 */
class ProtocolLibraryTest {

    /** A user of this test only, whose preferences on this machine it removes. */
    private final String user = "MelvaVoTest" + System.nanoTime();

    /**
     * Both the user node and the template node are removed, so no test user's preferences are left
     * behind on the machine.
     */
    @AfterEach
    void removePreferences() throws Exception {
        UserPreferenceUtilities.getUserNode(user).removeNode();
        UserPreferenceUtilities.getUserTemplateNode(user).removeNode();
    }

    @Test
    void activeDuplicateAndDeleteAreShownAndStored() throws Exception {
        try (StandInSession login = new StandInSession(user, "view_image advanced_layout_mgmt", "templates/Layout/Single Monitor.properties")) {
            EventQueue.invokeAndWait(() -> login.menuItem(SequenceProtocolManager.SHOW_MANAGER_LABEL).doClick());
            final String title = login.session.formatTitle(SequenceProtocolManager.getTitleFor(login.session));
            StandInSession.waitFor(() -> findFrame(title) != null);
            // A one-element array lets the event-thread lambda hand the table out.
            final ProtocolExplorerTable[] table = new ProtocolExplorerTable[1];
            EventQueue.invokeAndWait(() -> {
                table[0] = StandInSession.find(findFrame(title), ProtocolExplorerTable.class, null);
                final ResultRowTableModel model = (ResultRowTableModel) table[0].getModel();
                final int active = model.getColumnIndex(StudyMatchColumns.activeColumn);
                // Setting false and then true runs the Active box through both changes. The row
                // ends active while its public cell stays false.
                model.setValueAt(Boolean.FALSE, 0, active);
                model.setValueAt(Boolean.TRUE, 0, active);
                assertEquals(Boolean.TRUE, model.getValueAt(0, active));
                assertEquals(Boolean.FALSE, model.getValueAt(0, model.getColumnIndex(StudyMatchColumns.publicColumn)));
                table[0].selectRow(0);
                // Selecting row 0 enables Edit, and Duplicate below acts on the same selection.
                assertTrue(StandInSession.find(findFrame(title), AbstractButton.class, "Edit").isEnabled());

                StandInSession.find(findFrame(title), AbstractButton.class, "Duplicate").doClick();
                // The copy is listed in the model at once, after its source, with a Copy of
                // prefix.
                assertEquals(List.of("CT One Up", "Copy of CT One Up"), titles(model.getRows()));
                // Reselects CT One Up by the index of its view definition, so Delete acts on it
                // and not on the copy.
                table[0].selectRow(model.indexOfRow(((LabeledItem) model.getRows().get(0)).getViewDefinition()));
            });
            // Delete, confirmed in its dialog
            EventQueue.invokeLater(() -> StandInSession.find(findFrame(title), AbstractButton.class, "Delete").doClick());
            // Delete was queued with invokeLater, so the test thread is free to poll for the
            // confirmation dialog.
            final JButton[] confirm = new JButton[1];
            // Every showing JDialog is searched for a Delete button, and the poll ends once one is
            // held.
            StandInSession.waitFor(() -> {
                for (final Window window : Window.getWindows()) {
                    if (window instanceof JDialog && window.isShowing()) {
                        confirm[0] = StandInSession.find(window, JButton.class, "Delete");
                    }
                }
                return confirm[0] != null;
            });
            EventQueue.invokeAndWait(confirm[0]::doClick);
            EventQueue.invokeAndWait(() -> findFrame(title).dispose());

            // Flushed so the profile file holds the duplicate and the deletion before it is read
            // from disk.
            login.session.getDisplaySettings().flush();
            final Properties profile = new Properties();
            try (Reader in = new FileReader(new File(login.dataFolder, "profiles/" + user + "/Layout/"
                + UserPreferenceUtilities.getProfileName(user, CategoryKeys.LAYOUT) + ".properties"))) {
                profile.load(in);
            }
            final List<String> stored = new ArrayList<String>();
            for (final String key : profile.stringPropertyNames()) {
                // Collects the Number of Data Segments value of each CT protocol key, skipping
                // keys under #timestamps.
                if (key.startsWith("/Sequence Protocols/CT/") && !key.contains("#timestamps") && key.endsWith("/Number of Data Segments")) {
                    stored.add(profile.getProperty(key));
                }
            }
            // The copy's segments, and none of the deleted protocol of the template
            stored.sort(null);
            // The values were sorted first because Properties keys have no fixed order. The list
            // is the copy's two values and nothing from the deleted template protocol.
            assertEquals(List.of("0", "1"), stored);
            // A new DisplayHostImpl for CT reads the library again, and only the copy is left.
            assertEquals(List.of("Copy of CT One Up"), titles(new DisplayHostImpl(login.session, NameFormatter.CT).getItems()));
        }
    }

    @Test
    void renameOffersTheProtocolsName() throws Exception {
        try (StandInSession login = new StandInSession(user, "view_image advanced_layout_mgmt", "templates/Layout/Single Monitor.properties")) {
            EventQueue.invokeAndWait(() -> login.menuItem(SequenceProtocolManager.SHOW_MANAGER_LABEL).doClick());
            final String title = login.session.formatTitle(SequenceProtocolManager.getTitleFor(login.session));
            StandInSession.waitFor(() -> findFrame(title) != null);
            EventQueue.invokeAndWait(() -> StandInSession.find(findFrame(title), ProtocolExplorerTable.class, null).selectRow(0));
            // Rename is queued with invokeLater, so the test thread can wait for its dialog
            // instead of for the click.
            EventQueue.invokeLater(() -> StandInSession.find(findFrame(title), AbstractButton.class, "Rename").doClick());
            final JDialog[] dialog = new JDialog[1];
            StandInSession.waitFor(() -> {
                for (final Window window : Window.getWindows()) {
                    // String.valueOf turns a missing title into text, so startsWith never runs on
                    // null.
                    if (window instanceof JDialog && window.isShowing() && String.valueOf(((JDialog) window).getTitle()).startsWith("Rename")) {
                        dialog[0] = (JDialog) window;
                    }
                }
                return dialog[0] != null;
            });
            final String[] offered = new String[1];
            EventQueue.invokeAndWait(() -> {
                offered[0] = StandInSession.find(dialog[0], JTextField.class, null).getText();
                // Cancel closes the dialog without renaming, and the frame is disposed once the
                // text has been read.
                StandInSession.find(dialog[0], JButton.class, "Cancel").doClick();
                findFrame(title).dispose();
            });
            assertEquals("CT One Up", offered[0]);
        }
    }

    @Test
    void aDeletedChangedItemLeavesNothingPending() {
        final DisplayHostImpl.ItemStore store = new DisplayHostImpl.ItemStore();
        final UUID id = UUID.randomUUID();
        final Identified item = new Identified() {
            public UUID getUuid() { return id; }
            public boolean isActive() { return true; }
        };
        store.saveItem(item, AsyncReturn.NullAsyncReturn.NULL_INSTANCE);
        store.updateCached(item, item);
        store.deleteItem(item, AsyncReturn.NullAsyncReturn.NULL_INSTANCE);
        // A save followed by an update and a delete of the same item leaves the store not dirty
        // and with no pending items.
        assertFalse(store.isDirty());
        assertEquals(List.of(), store.getPendingItems());
    }

    /**
     * Items are either LabeledItem rows or StudyViewDefinition objects; any other type fails the
     * cast.
     */
    private static List<String> titles(final java.util.Collection items) {
        final List<String> titles = new ArrayList<String>();
        for (final Object item : items) {
            titles.add(item instanceof LabeledItem ? ((LabeledItem) item).getTitle() : ((StudyViewDefinition) item).getTitle());
        }
        return titles;
    }

    /**
     * Returns the first showing frame with exactly this title, or null while none is showing. The
     * waitFor polls rely on that null.
     */
    private static Frame findFrame(final String title) {
        for (final Frame frame : Frame.getFrames()) {
            if (frame.isShowing() && title.equals(frame.getTitle())) {
                return frame;
            }
        }
        return null;
    }
}
