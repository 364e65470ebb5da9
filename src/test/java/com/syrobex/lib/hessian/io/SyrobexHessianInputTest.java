package com.syrobex.lib.hessian.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.caucho.hessian.io.HessianOutput;
import com.caucho.hessian.io.HessianProtocolException;
import com.syrobex.lib.serialization.protocol.negotiation.ProtocolNegotiationProtocol1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;

import org.junit.jupiter.api.Test;

class SyrobexHessianInputTest {

    /** A class that the protocol does not know; counts the objects made of it. */
    public static class Unknown implements Serializable {
        static int sMade;
        private String mName = "unknown";

        public Unknown() {
            sMade++;
        }
    }

    /** The class that the stream names is refused before an object of it is made. */
    @Test
    void refusesAClassThatTheProtocolDoesNotKnowBeforeMakingIt() throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        new HessianOutput(stream).writeObject(new Unknown());
        Unknown.sMade = 0;

        assertThrows(HessianProtocolException.class, () -> SyrobexHessianInput.readObject(
            ProtocolNegotiationProtocol1.getInstance(), new ByteArrayInputStream(stream.toByteArray()), false));
        assertEquals(0, Unknown.sMade);
    }
}
