package MelvaVo;

import StringUtilities.StringCheck;
import StringUtilities.StringEscape;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Utility methods for dealing with XMPP addresses.
 */
public final class XmppAddressUtils {

    public static String formatJid(DisplayLabels details) {
        // Builds node@domain/resource from tooltip, display name and label, in that order.
        return details.getTooltip() + "@" + details.getDisplayName() + "/" + details.getLabel();
    }

    /**
     * Given a bare XMPP address, parses it into name and server. Gets the name component of the parts and qualifies
     * that with server.
     * 
     * @param bareJid Bare JID
     * 
     * @return Unescaped bare Jabber ID
     */
    public static String unescapeBareJid(String bareJid) {
        // Throws unless there is no resource part and the bare part is non-blank. For example,
        // "a@b" passes and "a@b/c" fails.
        if (!isBareAddress(bareJid)) {
            throw new IllegalArgumentException("Expected bare address. Got: " + bareJid);
        }
        String name = extractName(bareJid);
        String server = extractServer(bareJid);
        // Only the node part is unescaped; the server is kept as given.
        return StringEscape.unescapeJabberIdNode(name) + "@" + server;
    }

    /**
     * Gets a map of the attributes from an XML element.
     * 
     * @param xpp
     *            The XML parser positioned at the start of the element in question
     * @return a map of attribute name to attribute value
     */
    public static Map getAttributes(XmlPullParser xpp) {
        Map attrs = new HashMap();
        // A parser not on a start tag reports -1 attributes, so the result is then empty. A
        // repeated name keeps its last value.
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            attrs.put(xpp.getAttributeName(i), xpp.getAttributeValue(i));
        }
        return attrs;
    }

    /**
     * @param fullAddress address to check
     * @return true if the address is a bare xmpp address
     */
    public static boolean isBareAddress(String fullAddress) {
        return StringCheck.isStringBlank(extractResource(fullAddress))
                && !StringCheck.isStringBlank(extractBareAddress(fullAddress));
    }

    public static String extractBareAddress(String fullAddress) {
        return StringUtils.parseBareAddress(fullAddress);
    }
    
    public static String getResource(Jid jid) {
        return extractResource(jid.getAddress());
    }
    
    public static String extractResource(String address) {
        return StringUtils.parseResource(address);
    }

    private static String extractName(final String fullAddress) {
        return StringUtils.parseName(fullAddress);
    }
    
    private static String extractServer(final String fullAddress) {
        return StringUtils.parseServer(fullAddress);
    }
}
