/*
 * Builds an association request with three presentation contexts. It checks what
 * ResponsePolicy.prepareResponse answers for given called and calling titles, accepted abstract
 * and transfer syntaxes, and a final flag.
 */
package com.garberex.dicom.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ResponsePolicyTest {

    private static Request request() throws Exception {
        Request request = new Request();
        request.setCalledTitle("PACS");
        request.setCallingTitle("VIEWER");
        request.addPresentationContext(4135, new int[] { 8194, 8193 });
        request.addPresentationContext(4097, new int[] { 8195 });
        request.addPresentationContext(4098, new int[] { 8193 });
        return request;
    }

    @Test
    void eachContextIsAnsweredWithTheFirstSupportedTransferSyntax() throws Exception {
        // The first context offers 8194 then 8193, and both are accepted, so 8194 is chosen: the
        // request's order decides, not the accepted list. The second context offers only 8195 and
        // gets result 4. 4098 is not among the accepted abstract syntaxes and gets 3.
        Acknowledge ack = (Acknowledge) ResponsePolicy.prepareResponse(request(), "PACS", new String[] { "VIEWER" },
                new int[] { 4135, 4097 }, new int[] { 8193, 8194 }, true);
        assertEquals(3, ack.getPresentationContexts());
        assertEquals(1, ack.getID(0));
        assertEquals(0, ack.getResult(0));
        assertEquals(8194, ack.getTransferSyntax(0).getConstant());
        assertEquals(4, ack.getResult(1));
        assertEquals(3, ack.getResult(2));
        assertEquals(8194, ack.findPresentationContext(1).getAcceptedTS().getConstant());
        assertEquals(0, ResponsePolicy.getResultForAbstractSyntax(request(), ack, 4135));
    }

    @Test
    void wrongTitlesOrNoAcceptedContextAreRejected() throws Exception {
        Reject called = (Reject) ResponsePolicy.prepareResponse(request(), "OTHER", null, new int[] { 4135 }, 8193, false);
        assertEquals(Reject.USER_CALLED_AETITLE_NOT_RECOGNIZED, called.getReason());
        // A null called title skips its check, while an empty calling list refuses every calling
        // title; a null list accepts any.
        Reject calling = (Reject) ResponsePolicy.prepareResponse(request(), null, new String[0], new int[] { 4135 }, 8193, false);
        assertEquals(Reject.USER_CALLING_AETITLE_NOT_RECOGNIZED, calling.getReason());
        // With no accepted context, a true flag rejects the association, while false still
        // acknowledges it.
        assertTrue(ResponsePolicy.prepareResponse(request(), null, null, new int[] { 4136 }, 8193, true) instanceof Reject);
        assertTrue(ResponsePolicy.prepareResponse(request(), null, null, new int[] { 4136 }, 8193, false) instanceof Acknowledge);
    }
}
