/*
 * Checks that J2C messages survive a round trip through the wire format and that the factory picks
 * the message class for a code. Each message is written as a two-byte code followed by its body.
 * It is read back by reading the code, asking the factory for a fresh message of that code and
 * letting that message read its own body. The second test covers dispatch: named codes give their
 * own classes, codes in the generic ranges give generic messages that keep the code, and other
 * codes throw J2cProtocolException.
 */
package com.syrobex.lib.j2cprotocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class MessageFactoryTest {

    /** Builds each message type plainly, as the client and server factories do for theirs. */
    private static final MessageFactory FACTORY = new MessageFactory() {
        // Every create method calls the message's plain constructor, so createMessage is tested
        // with no extra set-up per type.
        public ConnectRequestMessage createConnectRequestMessage() { return new ConnectRequestMessage(); }
        public ConnectReplyMessage createConnectReplyMessage() { return new ConnectReplyMessage(); }
        public SeriesRequestMessage createSeriesRequestMessage() { return new SeriesRequestMessage(); }
        public SeriesReplyMessage createSeriesReplyMessage() { return new SeriesReplyMessage(); }
        public SeriesHeaderMessage createSeriesHeaderMessage() { return new SeriesHeaderMessage(); }
        public KduHeaderMessage createKduHeaderMessage(byte[] buffer) { return new KduHeaderMessage(buffer); }
        public KduHeaderCompleteMessage createKduHeaderCompleteMessage() { return new KduHeaderCompleteMessage(); }
        public KduIncrementMessage createKduIncrementMessage(byte[] buffer) { return new KduIncrementMessage(buffer); }
        public RoiCompleteMessage createRoiCompleteMessage(byte[] buffer) { return new RoiCompleteMessage(buffer); }
        public RoiRequestMessage createRoiRequestMessage(byte[] buffer) { return new RoiRequestMessage(buffer); }
        public ImageCompleteMessage createImageCompleteMessage() { return new ImageCompleteMessage(); }
        public DisconnectMessage createDisconnectMessage() { return new DisconnectMessage(); }
        public ActiveImageRequestMessage createActiveImageRequestMessage() { return new ActiveImageRequestMessage(); }
        public PauseRequestMessage createPauseRequestMessage() { return new PauseRequestMessage(); }
        public PauseReplyMessage createPauseReplyMessage() { return new PauseReplyMessage(); }
        public ResumeRequestMessage createResumeRequestMessage() { return new ResumeRequestMessage(); }
        public NoDataToSendMessage createNoDataToSendMessage() { return new NoDataToSendMessage(); }
        public DicomRequestMessage createDicomRequestMessage() { return new DicomRequestMessage(); }
        public DicomReplyMessage createDicomReplyMessage() { return new DicomReplyMessage(new ArrayList()); }
        public SeriesSettingsMessage createSeriesSettingsMessage() { return new SeriesSettingsMessage(); }
        public ImageInfoMessage createImageInfoMessage() { return new ImageInfoMessage(); }
        public BitmapOverlayMessage createBitmapOverlayMessage() { return new BitmapOverlayMessage(); }
        public JpegImageMessage createJpegImageMessage() { return new JpegImageMessage(); }
        public UnknownGenericMessage createUnknownGenericMessage(int code) { return new UnknownGenericMessage(code); }
        public UnknownGenericImageMessage createUnknownGenericImageMessage(int code) { return new UnknownGenericImageMessage(code); }
    };

    /** Each message goes on the wire as its code followed by its body, as Association.writeMessage sends it. */
    @Test
    void readsBackAStreamOfMessages() throws Exception {
        // 0x03EA lies in a generic range, so on reading, the factory gives back an
        // UnknownGenericMessage with both strings.
        UnknownGenericMessage generic = new UnknownGenericMessage(0x03EA);
        generic.addString("first");
        generic.addString("second");
        List<Message> sent = Arrays.asList(new SeriesRequestMessage("1.2.840.1"),
            new ActiveImageRequestMessage(new ActiveImageSet(Arrays.asList(4, 2, 7))), new ImageCompleteMessage(5), generic,
            new DisconnectMessage(1, "Unable to open series: 1.2.840.1"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // getLength counts the body only, so two bytes are added per message for the code.
        int expectedLength = 0;
        for (Message message : sent) {
            // The code goes first as a 16-bit value, matching readUnsignedShort on the reading
            // side.
            out.writeShort(message.getCode());
            message.write(out);
            expectedLength += message.getLength() + 2;
        }
        // The sum must equal the bytes written, which checks each message's getLength against what
        // its write produced.
        assertEquals(expectedLength, bytes.size());

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        List<Message> received = new ArrayList<>();
        for (int i = 0; i < sent.size(); i++) {
            // The 64-byte buffer is only passed to types whose create method takes one, and none
            // of the sent types does.
            Message message = FACTORY.createMessage(in.readUnsignedShort(), new byte[64]);
            message.read(in);
            received.add(message);
        }
        // Nothing left over shows that each read consumed exactly the bytes its write produced.
        assertEquals(0, in.available());

        assertEquals("1.2.840.1", ((SeriesRequestMessage) received.get(0)).getSeriesUid());
        // The active image sets are compared with imagesMatch, not equals.
        assertTrue(new ActiveImageSet(Arrays.asList(4, 2, 7))
            .imagesMatch(((ActiveImageRequestMessage) received.get(1)).getActiveImages()));
        assertEquals(5, ((ImageCompleteMessage) received.get(2)).getImageIndex());
        UnknownGenericMessage genericReceived = (UnknownGenericMessage) received.get(3);
        assertEquals(0x03EA, genericReceived.getCode());
        assertEquals(2, genericReceived.getNumberOfStrings());
        assertEquals("second", genericReceived.getString(1));
        DisconnectMessage disconnect = (DisconnectMessage) received.get(4);
        assertEquals(1, disconnect.getStatus());
        assertEquals("Unable to open series: 1.2.840.1", disconnect.getDescription());
    }

    @Test
    void picksKnownCodesBeforeTheGenericRangesAndRejectsOthers() throws Exception {
        // These named codes give their own message classes rather than a generic one.
        assertTrue(FACTORY.createMessage(MessageFactory.SERIES_SETTINGS_MESSAGE_CODE, null) instanceof SeriesSettingsMessage);
        assertTrue(FACTORY.createMessage(MessageFactory.IMAGE_INFO_MESSAGE_CODE, null) instanceof ImageInfoMessage);
        // The maximum generic code is itself generic, so that very code still gives an
        // UnknownGenericMessage.
        assertTrue(FACTORY.createMessage(MessageFactory.GENERIC_MESSAGE_CODE_MAXIMUM, null) instanceof UnknownGenericMessage);
        // 0x07D5 gives a generic image message that keeps the code it was made for.
        assertEquals(0x07D5, FACTORY.createMessage(0x07D5, null).getCode());
        assertTrue(FACTORY.createMessage(0x07D5, null) instanceof UnknownGenericImageMessage);
        // 0x0BB8 and 0x0014 match neither a named code nor a generic range, so createMessage
        // throws.
        assertThrows(J2cProtocolException.class, () -> FACTORY.createMessage(0x0BB8, null));
        assertThrows(J2cProtocolException.class, () -> FACTORY.createMessage(0x0014, null));
    }
}
