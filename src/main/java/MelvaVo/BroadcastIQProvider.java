/*
 * Parses a broadcast IQ payload from an XML pull parser into a BroadcastIQ, adding the id
 * attribute of every group, specialty and user start tag to the matching list, and stops at the
 * closing broadcast tag.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class BroadcastIQProvider implements IQProvider {

    public IQ parseIQ(final XmlPullParser xmlPullParser) throws Exception {
        final BroadcastIQ broadcastIQ = new BroadcastIQ();
        boolean done = false;
        while (!done) {
            // Each call advances the shared parser; text events and start tags with any other name
            // fall through unhandled.
            final int event = xmlPullParser.next();
            if (event == XmlPullParser.START_TAG) {
                if ("group".equals(xmlPullParser.getName())) {
                    final String id = (String) XmppAddressUtils.getAttributes(xmlPullParser).get("id");
                    // Elements whose id is missing or blank are dropped rather than added.
                    if (!StringCheck.isStringBlank(id)) {
                        broadcastIQ.addGroup(id);
                    }
                } 
                else if ("specialty".equals(xmlPullParser.getName())) {
                    final String id = (String) XmppAddressUtils.getAttributes(xmlPullParser).get("id");
                    if (!StringCheck.isStringBlank(id)) {
                        broadcastIQ.addSpecialty(id);
                    }                   
                }
                else if ("user".equals(xmlPullParser.getName())) {
                    final String id = (String) XmppAddressUtils.getAttributes(xmlPullParser).get("id");
                    if (!StringCheck.isStringBlank(id)) {
                        broadcastIQ.addUser(id);
                    }
                }
            } else if (event == XmlPullParser.END_TAG) {
                // Only the broadcast end tag ends the loop, so the parser is left positioned on
                // that end tag for the caller.
                if ("broadcast".equals(xmlPullParser.getName())) {
                    done = true;
                }
            }
        }
        return broadcastIQ;
    }
}
