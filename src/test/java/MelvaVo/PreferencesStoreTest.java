/*
 * Saves two server bookmarks into a preferences node of their own. A new PreferencesStore on that
 * node then reads them back, and the test checks that alias, address, username, password and
 * certificate bytes come back unchanged. Setting the second bookmark as the default then moves it
 * ahead of the first in the loaded list.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PreferencesStoreTest {

    /**
     * The nanoTime suffix gives each test instance its own node, which removeNode deletes
     * afterwards.
     */
    private final Preferences node = Preferences.userRoot().node("MelvaVoTest/" + System.nanoTime());

    @AfterEach
    void removeNode() throws Exception {
        node.removeNode();
    }

    @Test
    void bookmarksComeBackAsSavedAndTheDefaultServerGoesFirst() throws Exception {
        final PreferencesStore store = new PreferencesStore(node);
        final ServerLocation first = new ServerLocation("Main PACS", "pacs", new URL("https://pacs.example:8443"), true);
        first.setUsername("alice");
        first.setPassword("secret");
        first.setCertificate(new byte[] {1, 2, 3});
        final ServerLocation second = new ServerLocation(new URL("http://other.example"));
        store.saveBookmarks(Arrays.asList(first, second), false);

        // A second store on the same node, so the values come from the node and not from any state
        // kept by the first store.
        final List loaded = new PreferencesStore(node).loadBookmarks();
        assertEquals(2, loaded.size());
        final ServerLocation back = (ServerLocation) loaded.get(0);
        assertEquals(first.getAlias(), back.getAlias());
        assertEquals(first.getAddress(), back.getAddress());
        assertEquals("alice", back.getUsername());
        assertEquals("secret", back.getPassword());
        assertArrayEquals(new byte[] {1, 2, 3}, back.getCertificate());

        store.setDefaultServer(second);
        assertEquals(Arrays.asList(second, first), store.loadBookmarks());
    }
}
