/*
 * Stores one string item through PreferenceItemSerializer over a map-backed preference tree, with
 * STRINGS turning strings into UTF-8 bytes and back. The item is large enough to need several
 * segments. The test therefore covers splitting on write, joining on read, listing the item among
 * stored items and forgetting it on removal.
 */
package com.syrobex.preferences.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrobex.lib.preferences.GenericKeyValuePreferenceNode;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

class PreferenceItemSerializerTest {

    /** Stores strings as their UTF-8 bytes under protocol version "1". */
    private static final PreferenceItemSerializer.PreferenceDataSerializer STRINGS =
            new PreferenceItemSerializer.PreferenceDataSerializer() {
                // Decodes the bytes as UTF-8, the inverse of serialize below.
                public Object deserialize(PersistentPreferenceItemId id, SerializedItem item) {
                    return new String(item.getSerializedProtocolData(), StandardCharsets.UTF_8);
                }

                public SerializedItem serialize(final Object item) {
                    return new SerializedItem() {
                        public byte[] getSerializedProtocolData() {
                            return ((String) item).getBytes(StandardCharsets.UTF_8);
                        }

                        public String getProtocolVersion() {
                            // Every item is written under protocol version 1.
                            return "1";
                        }
                    };
                }

                public String getBackwardCompatibleProtocol() {
                    // There is no older protocol to fall back on.
                    return null;
                }
            };

    @Test
    void storesAnItemOverSeveralSegmentsAndForgetsItWhenRemoved() {
        // A plain HashMap backs the tree, so the test stays in memory.
        PreferenceNodeInterface root = GenericKeyValuePreferenceNode.buildPreferenceNodeInterface(new HashMap());
        PreferenceItemSerializer serializer = new PreferenceItemSerializer(STRINGS, root);
        PersistentPreferenceItemId id = new PersistentPreferenceItemId("layout-1");
        // Two whole segments plus 100 characters; each 'x' is one byte in UTF-8, so the data
        // cannot fit in two segments.
        String big = "x".repeat(PreferenceItemSerializer.SEGMENT_SIZE * 2 + 100);

        serializer.setPreferenceItemContent(id, big);

        assertEquals(big, serializer.getPreferenceItem(id));
        // The item's id is the only one listed, even though it spans several segments.
        assertEquals(List.of(id), List.copyOf(serializer.getAllPrefenceNodes()));

        serializer.removePreferenceItemContent(id);
        // After removal the item reads as null.
        assertNull(serializer.getPreferenceItem(id));
        assertTrue(serializer.getAllPrefenceNodes().isEmpty());
    }
}
