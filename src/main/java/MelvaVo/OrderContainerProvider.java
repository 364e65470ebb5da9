/*
 * Parses an XMPP order container element into an OrderContainerExtension for Smack. The
 * container's version attribute is checked first, and only 1.x content is read. Each nested order
 * element adds one order built from its accession number, patient ID, patient name and PACS
 * identifier. Reading stops at the closing orderContainer tag, leaving the parser there.
 */
package MelvaVo;

import java.util.Map;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class OrderContainerProvider implements PacketExtensionProvider
{
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception
    {
        OrderContainerExtension orderContainerExtension = new OrderContainerExtension();

        if (!isVersionOne(parser)) {
            // Any other or absent version yields an empty extension without reading further
            // events.
            return orderContainerExtension;
        }

        boolean contentsParsed = false;
        while (!contentsParsed) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String elementName = parser.getName();
                // Only start tags named order add an entry; other elements and text are passed
                // over.
                if (elementName.equals("order")) {        	 
                    Map attributes = XmppAddressUtils.getAttributes(parser);
                    orderContainerExtension.addOrder(
                        getValueIgnoreCase(attributes, "accessionNumber"),
                            getValueIgnoreCase(attributes, "patientId"),
                            getValueIgnoreCase(attributes, "patientName"),
                            getValueIgnoreCase(attributes, "pacsIdentifier"));
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                String elementName = parser.getName();
                if (elementName.equals("orderContainer")) {
                    contentsParsed = true;
                }
            }
        }

        return orderContainerExtension;
    }

    private boolean isVersionOne(XmlPullParser parser)
    {
        Map attributes = XmppAddressUtils.getAttributes(parser);
        String version = getValueIgnoreCase(attributes, "version");
        // "1.0" and "1.5" pass; "1", "10.0" and "2.0" do not.
        if (version != null && version.startsWith("1.")) {
            return true;
        }
        return false;
    }

    private static String getValueIgnoreCase(Map map, String lookup)
    {
        // Tries the exact key, then its all-lowercase form, so "patientId" also matches
        // "patientid"; a key present in neither gives null.
        return map.containsKey(lookup) ? (String) map.get(lookup)
                : (String) map.get(lookup.toLowerCase());
    }
}
