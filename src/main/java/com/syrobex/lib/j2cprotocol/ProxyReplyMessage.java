package com.syrobex.lib.j2cprotocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This message is sent in reply to a ProxyRequestMessage.
 */
public class ProxyReplyMessage extends Message {
    /** ACCEPTED indicates the server is servicing the proxy request. */
    public static final int ACCEPTED_STATUS = 1;
    /** REJECTED indicates the server is rejecting the proxy request. */
    public static final int REJECTED_STATUS = 2;

    /**
     * These defaults give an accepted reply with an empty description. An instance built by the
     * empty constructor keeps them until read fills them in.
     */
    private int mStatus = ACCEPTED_STATUS;
    private String mDescription = "";

    /**
     * Create an empty instance of this class.
     */
    public ProxyReplyMessage() {
        super();
    }

    /**
     * Create a ProxyReplyMessage.
     *
     * @param status      The status: `<code>ACCEPTED_STATUS</code> indicates the server is servicing the proxy request.
     *                    `<code>REJECTED_STATUS</code> indicates the server is rejecting the proxy request.
     * @param description A description of the status.
     */
    public ProxyReplyMessage(final int status, final String description) {
        super();

        setStatus(status);
        setDescription(description);
    }

    /**
     * Set the status: `<code>ACCEPTED_STATUS</code> indicates the server is servicing the proxy request.
     * `<code>REJECTED_STATUS</code> indicates the server is rejecting the proxy request.
     *
     * @param status The status.
     */
    public void setStatus(final int status) {
        mStatus = status;
    }

    /**
     * Retrieve the status: `<code>ACCEPTED_STATUS</code> indicates the server is servicing the proxy request.
     * `<code>REJECTED_STATUS</code> indicates the server is rejecting the proxy request.
     *
     * @return The status.
     */
    public int getStatus() {
        return mStatus;
    }

    /**
     * Set a description of the status.
     *
     * @param description The description.
     */
    public void setDescription(final String description) {
        mDescription = description;
    }

    /**
     * Retrieve the description.
     *
     * @return The description.
     */
    public String getDescription() {
        return mDescription;
    }

    @Override
    public void read(final DataInputStream dataInputStream) throws IOException, J2cProtocolException {
        // Read order must mirror write: a 2-byte status, then the description string.
        setStatus(dataInputStream.readUnsignedShort());
        setDescription(readString(dataInputStream));
    }

    @Override
    public void write(final DataOutputStream dataOutputStream) throws IOException, J2cProtocolException {
        // writeShort keeps only the low 16 bits and read uses readUnsignedShort. So a status of
        // 65537 comes back as 1, and -1 comes back as 65535.
        dataOutputStream.writeShort(getStatus());
        writeString(dataOutputStream, getDescription());
    }

    @Override
    public int getLength() {
        // Two bytes for the status plus the encoded description. This must equal the number of
        // bytes write emits.
        return 2 + writeStringLength(getDescription());
    }

    @Override
    public int getCode() {
        return 0x711a;
    }

    @Override
    public void validateMessage(final State previousState) throws J2cProtocolException {
        /* There is nothing that can be validated in this message. */
    }

    /**
     * Retrieve a string representation of the status.
     *
     * @return The status: "accepted", "rejected" or "unknown".
     */
    public String getStatusString() {
        return getStatusString(getStatus());
    }

    /**
     * Retrieve a string representation of a status.
     *
     * @param status The status.
     * @return The status: "accepted", "rejected" or "unknown".
     */
    public static String getStatusString(final int status) {
        // Any status other than the two constants maps to "unknown", including values read from
        // the wire.
        switch (status) {
        case ACCEPTED_STATUS:
            return "accepted";
        case REJECTED_STATUS:
            return "rejected";
        default:
            return "unknown";
        }
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append("Request for proxy connection ");
        result.append(getStatusString());
        // The description is shown only for rejections. For accepted or unknown statuses it is
        // left out.
        if (getStatus() == REJECTED_STATUS) {
            result.append(": ");
            result.append(getDescription());
        }

        return result.toString();
    }
}
