/*
 * Helpers for delayed-delivery data on XMPP messages: read the legacy delay extension and share
 * one timestamp format.
 */
package MelvaVo;

import java.text.SimpleDateFormat;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.packet.DelayInformation;

public class XmppDelayUtils {
    /**
     * Second precision, with no zone or fraction.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    public static final String DELAY_NAMESPACE = "urn:xmpp:delay";
    public static final String DELAY_ELEMENT = "delay";

    public static DelayInformation getDelayInformation(Message message) {
        // Looks up the "x" element in the "jabber:x:delay" namespace; null when the message has
        // none.
        return (DelayInformation) message.getExtension("x", "jabber:x:delay");
    }

    public static SimpleDateFormat getDateFormat() {
        return dateFormat;
    }
}
