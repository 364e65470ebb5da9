/*
 * roundTrip writes a PDU through the formatter chosen by its message type and copies the buffer to
 * bytes. It reads those bytes into a new PduBuffer and decodes them with the formatter chosen by
 * the type read from that buffer, so each test also checks that the type survives. The tests cover
 * an associate request, an acknowledgement and an abort, and show that type 8 has no formatter.
 */
package com.garberex.dicom.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class PduFormattersTest {

    private static PduMessage roundTrip(PduMessage message) throws Exception {
        PduBuffer buffer = new PduBuffer();
        PduFormatters.getFormatter(message.getType()).write(message, buffer);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        buffer.write(bytes);
        PduBuffer received = new PduBuffer();
        received.read(new ByteArrayInputStream(bytes.toByteArray()));
        return PduFormatters.getFormatter(received.getPduType()).read(received);
    }

    @Test
    void associateRequestKeepsContextsAndUserInformation() throws Exception {
        Request request = new Request();
        request.setCalledTitle("PACS");
        request.setCallingTitle("VIEWER");
        request.setMaxPduSize(16384);
        request.setMaxOperationsInvoked(4);
        // One context for abstract syntax 4135 offers two transfer syntaxes. Their order is kept,
        // so index 1 reads back as 8193.
        request.addPresentationContext(4135, new int[] { 8194, 8193 });
        request.setScuScpRoleSelection(4135, Request.SUPPORT_SCU_ROLE, Request.NO_SUPPORT_SCP_ROLE);
        request.setExtendedNegotiationData(0, new byte[] { 1 });

        Request back = (Request) roundTrip(request);
        assertEquals("PACS", back.getCalledTitle());
        assertEquals("VIEWER", back.getCallingTitle());
        assertEquals(16384, back.getMaxPduSize());
        assertEquals(4, back.getMaxOperationsInvoked());
        // This value is never set, yet it reads back as 1, and the implementation class UID is
        // filled in the same way.
        assertEquals(1, back.getMaxOperationsPerformed());
        assertEquals("1.2.826.0.1.3680043.2.60.0.1", back.getImplementationClassUID());
        assertEquals(4135, back.getAbstractSyntax(0).getConstant());
        assertEquals(8193, back.getTransferSyntax(0, 1).getConstant());
        assertEquals(Request.SUPPORT_SCU_ROLE, back.getScuRole(4135));
        assertEquals(Request.NO_SUPPORT_SCP_ROLE, back.getScpRole(4135));
        assertArrayEquals(new byte[] { 1 }, back.getExtendedNegotiationData(0));
    }

    @Test
    void acknowledgeKeepsResultsAndRoles() throws Exception {
        Acknowledge ack = new Acknowledge();
        ack.setCalledTitle("PACS");
        ack.setCallingTitle("VIEWER");
        ack.setMaxPduSize(32768);
        // The arguments are context ID, result and transfer syntax. getResult(1) reads the second
        // context by position, ID 3, while findPresentationContext(1) looks up ID 1.
        ack.addPresentationContext(1, 0, 8194);
        ack.addPresentationContext(3, 3, 8193);
        ack.setScuScpRoleSelection(4136, Request.NO_SUPPORT_SCU_ROLE, Request.SUPPORT_SCP_ROLE);

        Acknowledge back = (Acknowledge) roundTrip(ack);
        assertEquals(32768, back.getMaxPduSize());
        assertEquals(2, back.getPresentationContexts());
        assertEquals(8194, back.findPresentationContext(1).getAcceptedTS().getConstant());
        assertEquals(3, back.getResult(1));
        assertEquals(Request.SUPPORT_SCP_ROLE, back.getScpRole(4136));
        // 4135 has no role selection here, so its SCU role reads back as DEFAULT.
        assertEquals(Request.DEFAULT, back.getScuRole(4135));
    }

    @Test
    void abortAndUnknownPduTypes() throws Exception {
        Abort abort = (Abort) roundTrip(new Abort(2, 6));
        assertEquals(2, abort.getSource());
        assertEquals(6, abort.getReason());
        // PDU type 8 has no formatter, so getFormatter throws.
        assertThrows(PduException.class, () -> PduFormatters.getFormatter(8));
    }
}
