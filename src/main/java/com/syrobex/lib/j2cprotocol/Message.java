package com.syrobex.lib.j2cprotocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class provides the internal structure for a message in the J2C protocol.
 */
public abstract class Message {
    /**
     * This method reads the message from the socket's input stream.
     *
     * @param dis The input stream, from which the message data is to be read.
     * @throws IOException On an error in reading the message from the input stream.
     * @throws J2cProtocolException On an invalid protocol input or output value for the message.
     */
    public abstract void read(DataInputStream dis) throws IOException, J2cProtocolException;

    /**
     * This method writes a message to the socket's output stream.
     *
     * @param dos The output stream, to which the message data is to be written.
     * @throws IOException On an error in writing to the output stream.
     * @throws J2cProtocolException On an invalid protocol input or output value for the message.
     */
    public abstract void write(DataOutputStream dos) throws IOException, J2cProtocolException;

    /**
     * Returns the message length.
     *
     * @return The length of the message, in number of bytes.
     */
    public abstract int getLength();

    /**
     * Returns the protocol-dependent value for this class that uniquely identifies the message type.
     *
     * @return Message type.
     */
    public abstract int getCode();

    /**
     * Processes the message when it is received. This is the default (empty) implementation; sub-classes can override
     * this.
     *
     * @param association The association for which the message was received.
     * @throws J2cProtocolException On a processing error.
     */
    public void process(Association association) throws J2cProtocolException {
    }

    /**
     * Updates the internal state of the association on message receipt. This is the default (empty) implementation;
     * sub-classes can override this.
     *
     * @param association The association for which the message is being received.
     * @throws J2cProtocolException On a processing error.
     */
    public void updateAssociationOnInput(Association association) throws J2cProtocolException {
    }

    /**
     * Updates the internal state of the association after message transmission. This is the default (empty)
     * implementation; sub-classes can override this.
     *
     * @param association The association for which the message is being sent.
     * @throws J2cProtocolException On a processing error.
     */
    public void updateAssociationOnOutput(Association association) throws J2cProtocolException {
    }

    /**
     * Writes a string to the supplied output stream.
     *
     * @param dos    The output stream.
     * @param string String to write.
     * @throws IOException         On I/O error.
     * @throws J2cProtocolException On supplied string being too long for the protocol.
     */
    public static void writeString(DataOutputStream dos, String string)
        throws
            IOException,
            J2cProtocolException {

        // Uses the platform default charset, so both ends must share an encoding for text to
        // round-trip.
        byte[] stringBytes = string.getBytes();
        // the length is written as an unsigned short
        if (stringBytes.length > 65535) {
            throw new J2cProtocolException("String too long for protocol");
        }

        dos.writeShort(stringBytes.length);
        dos.write(stringBytes);
    }

    /**
     * Returns the length of the supplied string once it has been written to the supplied output stream.
     *
     * @param string String to test.
     * @return The length of the supplied string once it has been written to the supplied output stream.
     */
    public static int writeStringLength(String string) {
        // Must match writeString: a 2-byte length plus the encoded bytes, in the same charset.
        return 2 + string.getBytes().length;
    }

    /**
     * Reads a string from the supplied input stream.
     *
     * @param dis The input stream.
     * @return The string.
     * @throws IOException On I/O error.
     */
    public static String readString(DataInputStream dis)
        throws
            IOException {

        // The length is read unsigned, so strings up to 65535 bytes are accepted, matching
        // writeString's limit.
        int length = dis.readUnsignedShort();
        byte[] stringBytes = new byte[length];
        dis.readFully(stringBytes);

        return new String(stringBytes);
    }

    /**
     * Validates the message to ensure that the current association state is in an appropriate state to receive this
     * message. Uses a default expected state of DATA_EXCHANGE.
     *
     * @param currentState current association state
     * @throws J2cProtocolException If the association is not in the expected state.
     */
    public void validateMessage(State currentState) throws J2cProtocolException {
        validateMessage(currentState, State.DATA_EXCHANGE);
    }

    /**
     * Validates the message to ensure that the current association state is in an appropriate state to receive this
     * message.
     *
     * @param currentState current association state
     * @param expectedState the expected state
     * @throws J2cProtocolException If the association is not in the expected state.
     */
    public void validateMessage(State currentState, State expectedState) throws J2cProtocolException {
        // Compares by identity, which is exact for enum constants.
        if (currentState != expectedState) {
            throw new J2cProtocolException("Association not in expected state for this message type (" + this
                    + "). Current state = [" + currentState + "], expected state = [" + expectedState + "]");
        }
    }

    @Override
    public String toString() {
        return getClass().getName();
    }

    /**
     * Creates an appropriate disconnect message, to be used by the receiver to indicate to the local end why the future
     * communication over this association cannot take place.
     *
     * @param messageName the user friendly name for the message being processed when the exception condition occurred
     * @param code disconnect message code
     * @param cause the exception thrown while processing this message which led to this disconnect
     * @return the disconnect message with the given code
     */
    public static DisconnectMessage createDisconnectMessage(String messageName, int code, Exception cause) {
        StringBuilder message = new StringBuilder();
        // The cause must be non-null; its toString() gives both the exception class and its
        // message.
        message.append("Error occured while processing message ").append(messageName).append(". ").append(cause.toString());

        return new DisconnectMessage(code, message.toString());
    }
}
