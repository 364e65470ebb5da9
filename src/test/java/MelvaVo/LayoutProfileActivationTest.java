package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syrobex.datamodels.userprofile.ProfileIdentifier;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Activating a Layout profile (Manage Profiles) applies it and saves only the preferences panes
 * that changed: the profile's file, its modalities' layout protocols among its values, stays as it
 * was, and the protocol manager's library, an open manager's too, is the profile's.
 */
class LayoutProfileActivationTest {

    /** A user of this test only, whose preferences on this machine it removes. */
    private final String user = "MelvaVoTest" + System.nanoTime();

    @AfterEach
    void removePreferences() throws Exception {
        // Both the user's node and the user's template node are removed after each test.
        UserPreferenceUtilities.getUserNode(user).removeNode();
        UserPreferenceUtilities.getUserTemplateNode(user).removeNode();
    }

    @Test
    void activatingALayoutProfileLeavesItsFileAsItWas() throws Exception {
        try (StandInSession login = new StandInSession(user, "view_image advanced_layout_mgmt", "templates/Layout/Single Monitor.properties")) {
            // A clone of the site's template, as Manage Profiles makes it
            final File dual = new File(login.dataFolder, "profiles/" + user + "/Layout/Dual.properties");
            dual.getParentFile().mkdirs();
            // Comment and @ lines of the template are dropped, and one @template header is put
            // first, as Manage Profiles writes a clone.
            Files.writeString(dual.toPath(), Files.readAllLines(new File(login.dataFolder, "templates/Layout/Single Monitor.properties").toPath()).stream()
                .filter(line -> !line.startsWith("#") && !line.startsWith("@")).collect(Collectors.joining("\n", "@template=Single Monitor\n", "\n")));
            // The exact bytes are kept, so any rewrite of the file would fail the comparison.
            final byte[] before = Files.readAllBytes(dual.toPath());

            new RoamingProfileManager(login.session).restoreProfile(new ProfileIdentifier("Dual", user, CategoryKeys.LAYOUT,
                CategoryKeys.APPLICATION));
            // Waits for the EDT work queued by the activation.
            EventQueue.invokeAndWait(() -> { });
            // Flushed so that any write would already be in the file before it is compared.
            login.session.getDisplaySettings().flush();
            assertArrayEquals(before, Files.readAllBytes(dual.toPath()));
        }
    }

    @Test
    void theProtocolLibraryIsTheActivatedProfiles() throws Exception {
        try (StandInSession login = new StandInSession(user, "view_image advanced_layout_mgmt", "templates/Layout/Single Monitor.properties")) {
            // A clone of the site's template whose CT protocol was deleted in the protocol manager
            final File dual = new File(login.dataFolder, "profiles/" + user + "/Layout/Dual.properties");
            dual.getParentFile().mkdirs();
            // The clone stores a data-segment count of 0 for the template's CT protocol, together
            // with a timestamp for that value.
            Files.writeString(dual.toPath(), "@template=Single Monitor\n"
                + "/Sequence\\ Protocols/CT/1a2b541a-d1de-3b76-86b0-b3e77d3fcf0c/Number\\ of\\ Data\\ Segments=0\n"
                + "/Sequence\\ Protocols/CT/1a2b541a-d1de-3b76-86b0-b3e77d3fcf0c/\\#timestamps/Number\\ of\\ Data\\ Segments=1700000000000\n");
            // Before activation the CT library holds the template's single protocol.
            assertEquals(1, login.session.getDataHost(NameFormatter.CT).getItems().size());
            EventQueue.invokeAndWait(() -> login.menuItem(SequenceProtocolManager.SHOW_MANAGER_LABEL).doClick());
            // Waits for the manager to open and show that one protocol.
            StandInSession.waitFor(() -> managerRows() == 1);

            new RoamingProfileManager(login.session).restoreProfile(new ProfileIdentifier("Dual", user, CategoryKeys.LAYOUT,
                CategoryKeys.APPLICATION));
            EventQueue.invokeAndWait(() -> { });
            // After activation the profile's deletion leaves the CT library empty.
            assertEquals(0, login.session.getDataHost(NameFormatter.CT).getItems().size());
            // The open manager follows
            StandInSession.waitFor(() -> managerRows() == 0);
        }
    }

    /** The rows of the open protocol manager's CT library. */
    private static int managerRows() throws Exception {
        // The table of the showing protocol manager.
        final ProtocolExplorerTable table = StandInSession.findShowing(ProtocolExplorerTable.class, null);
        final int[] rows = new int[1];
        EventQueue.invokeAndWait(() -> rows[0] = ((ResultRowTableModel) table.getModel()).getRows().size());
        return rows[0];
    }
}
