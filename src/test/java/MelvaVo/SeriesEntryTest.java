/*
 * Builds a SeriesEntry from a raw map of string attributes and checks that the Offline string
 * "true" comes back as the offline flag.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SeriesEntryTest {

    @Test
    void anEntryBuiltFromAMapReadsItsOfflineFlag() {
        final Map attributes = new HashMap();
        attributes.put("SerInsUID", "1.2.3");
        attributes.put("Offline", "true");
        assertTrue(new SeriesEntry(attributes, null).isOffline());
    }
}
