package com.syrobex.lib.j2cprotocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Requests that the server resume its sending of data via RoiDataMessages.
 *
 */
public class ResumeRequestMessage extends Message {

    @Override
    public void read(final DataInputStream dataInputStream) throws IOException, J2cProtocolException {
        /* Do nothing: a body does not exist for this message. */
    }

    @Override
    public void write(final DataOutputStream dataOutputStream) throws IOException, J2cProtocolException {
        /* Do nothing: a body does not exist for this message. */
    }

    @Override
    public int getLength() {
        // No body, so the length stays zero.
        return 0;
    }

    @Override
    public int getCode() {
        return 0x000e;
    }

    @Override
    public final void updateAssociationOnInput(final Association association) throws J2cProtocolException {
        // Applied on arrival and final so subclasses cannot skip it. Unlike PauseRequestMessage,
        // this class produces no answer message.
        association.handleResumeRequest();
    }
}
