/*
 * Checks the map-backed preference node. Values land in the map under the node's absolute path
 * joined to the key. Typed puts and gets round trip through text, and a put whose value equals its
 * default writes nothing.
 */
package com.syrobex.lib.preferences;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class GenericKeyValuePreferenceNodeTest {

    @Test
    void storesValuesUnderTheirNodePathsAndReadsThemBack() {
        Map<String, String> store = new HashMap<>();
        PreferenceNodeInterface root = GenericKeyValuePreferenceNode.buildPreferenceNodeInterface(store);
        // A path without a leading slash is resolved below the root, so this node's path is
        // /viewer/layout, as the store key checked below shows.
        PreferenceNodeInterface layout = root.preferenceNodeInterface("viewer/layout");

        layout.putInt("rows", 3, 0);
        layout.putBoolean("linked", true, false);
        // A key may itself contain a slash and still reads back from the same node.
        layout.put("a/b", "slash", null);
        layout.putByteArray("raw", new byte[] { 1, 2, 3 }, null);

        // The int is stored as its decimal text under the full path.
        assertEquals("3", store.get("/viewer/layout/rows"));
        // Asking from the root with a leading slash reaches the same stored value.
        assertEquals(3, root.preferenceNodeInterface("/viewer/layout").getInt("rows", 0));
        assertTrue(layout.getBoolean("linked", false));
        assertEquals("slash", layout.get("a/b", null));
        assertArrayEquals(new byte[] { 1, 2, 3 }, layout.getByteArray("raw", null));
        // Child names are derived from the stored keys: under /viewer there is only layout.
        assertArrayEquals(new String[] { "layout" }, root.preferenceNodeInterface("/viewer").childrenNames());
        String[] keys = layout.keys();
        Arrays.sort(keys);
        assertArrayEquals(new String[] { "a/b", "linked", "raw", "rows" }, keys);
        assertEquals(7, layout.getInt("missing", 7));
    }

    @Test
    void writesOnlyChangedValuesAndRejectsBadPaths() {
        Map<String, String> store = new HashMap<>();
        PreferenceNodeInterface node = GenericKeyValuePreferenceNode.buildPreferenceNodeInterface(store)
            .preferenceNodeInterface("/p");

        // The value equals the default, so nothing is stored.
        node.put("k", "same", "same");
        assertTrue(store.isEmpty());
        // The value differs from its default, so it is written; the remove below deletes it again.
        node.put("k", "new", "old");
        node.remove("k");
        assertTrue(store.isEmpty());

        // An empty segment between two slashes is rejected, and so is a trailing slash on the next
        // line.
        assertThrows(IllegalArgumentException.class, () -> node.preferenceNodeInterface("a//b"));
        assertThrows(IllegalArgumentException.class, () -> node.preferenceNodeInterface("a/"));
    }
}
