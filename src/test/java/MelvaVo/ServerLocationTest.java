/*
 * Two ServerLocations with the same host and port but different paths are equal, and their hash
 * codes agree, as equals requires.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URL;

import org.junit.jupiter.api.Test;

class ServerLocationTest {

    @Test
    void equalLocationsWithDifferentPathsHaveTheSameHash() throws Exception {
        final ServerLocation first = new ServerLocation(new URL("http://pacs.example:8443/viewer/"));
        final ServerLocation second = new ServerLocation(new URL("http://pacs.example:8443/other"));
        assertEquals(first, second);
        assertEquals(first.hashCode(), second.hashCode());
    }
}
