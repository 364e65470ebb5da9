/*
 * Checks that the protocol serializer's text form of a volume load request survives a round trip:
 * deserialize reads back what serialize wrote for the parameters and a connection id. It also
 * checks that request text lacking lines is refused with an IllegalArgumentException.
 */
package com.syrobex.volumerendering.service.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class FoviaProtocolSerializerTest {

    @Test
    void theServerReadsBackTheLoadRequestTheClientSent() {
        UUID connectionId = UUID.randomUUID();
        // The two nulls and "client" are passed in but are not checked after the round trip.
        VolumeLoadingParameters sent = new VolumeLoadingParameters("/series/1", "1.2.3", "position", "1.2.3.1",
                "1.2.3.9", 1024, 0.5, null, "client", "doctor", "session-7", null);

        // The connection id is passed to serialize separately from the parameters, yet
        // getConnectionId returns it, so the text must carry it.
        VolumeLoadingParameters read = FoviaProtocolSerializer.deserialize(FoviaProtocolSerializer.serialize(sent, connectionId));

        assertEquals("/series/1", read.getSeriesLocation());
        assertEquals("1.2.3", read.getSeriesInstanceUid());
        assertEquals("position", read.getSortingAlgorithm());
        assertEquals("1.2.3.1", read.getFirstSliceSopInstanceUid());
        assertEquals("1.2.3.9", read.getLastSliceSopInstanceUid());
        assertEquals(1024, read.getVolumeDataPixelValueShift());
        assertEquals(0.5, read.getCompressionFraction());
        assertEquals("doctor", read.getUsername());
        assertEquals("session-7", read.getSessionId());
        assertEquals(connectionId, read.getConnectionId());
    }

    @Test
    void aRequestWithMissingLinesIsRefused() {
        // Two newline-separated key=value lines are not enough for deserialize.
        assertThrows(IllegalArgumentException.class,
                () -> FoviaProtocolSerializer.deserialize("SeriesInstanceUID=1.2.3\nSeriesLocation=/series/1\n"));
    }
}
