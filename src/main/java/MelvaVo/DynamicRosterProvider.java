/*
 * Parses a roster IQ reply from a pull parser into a DynamicRosterIq. parseIQ walks the stream and
 * hands each item element to parseBatch or parseItem. Each of those reads forward to that item's
 * own closing tag, so the outer loop resumes just after it and stops at the closing query tag.
 * Child elements of an item become ContactRecord properties, and the specialties element is
 * collected into a list by parseElements. Every method shares and advances the one parser, so each
 * must leave it at the end tag it consumed.
 */
package MelvaVo;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DynamicRosterProvider
    implements IQProvider
{

    public DynamicRosterProvider()
    {
    }

    @Override
    public org.jivesoftware.smack.packet.IQ parseIQ(XmlPullParser parser)
        throws Exception
    {
        boolean done = false;
        DynamicRosterIq roster = new DynamicRosterIq();
        do
        {
            if (done)
                break;
            int eventType = parser.next();
            // Event type 2 is XmlPullParser.START_TAG and 3 is END_TAG; start tags other than item
            // are passed over without being consumed.
            if (eventType == 2)
            {
                if ("item".equals(parser.getName()))
                {
                    String type = (String)XmppAddressUtils.getAttributes(parser).get("type");
                    Object item = null;
                    // Items with type batch become AddressBatch; all others become a
                    // ContactRecord. Both are added to the roster as TextSource.
                    if (type != null && "batch".equals(type))
                        item = parseBatch(parser);
                    else
                        item = parseItem(parser);
                    roster.addItem((TextSource)item);
                }
                continue;
            }
            if (eventType == 3 && "query".equals(parser.getName()))
                done = true;
        } while (true);
        return roster;
    }

    /**
     * Requires the parser to sit on an item start tag whose type is batch, and throws
     * IllegalArgumentException otherwise. Every nested start tag carrying a jid attribute is read
     * as a ContactRecord, and that tag must itself be named item or parseItem throws. Because
     * parseItem consumes up to the nested item's end tag, the first item end tag this loop sees is
     * the batch's own.
     */
    private AddressBatch parseBatch(XmlPullParser parser)
        throws Exception
    {
        boolean done = false;
        Map attributes = XmppAddressUtils.getAttributes(parser);
        if (!"item".equals(parser.getName()))
            throw new IllegalArgumentException("Invalid dynamic roster packet element");
        String type = (String)attributes.get("type");
        if (type != null && "batch".equals(type))
        {
            AddressBatch batch = new AddressBatch();
            do
            {
                if (done)
                    break;
                int eventType = parser.next();
                if (eventType == 2)
                {
                    attributes = XmppAddressUtils.getAttributes(parser);
                    String jid = (String)attributes.get("jid");
                    if (jid != null)
                    {
                        ContactRecord entry = parseItem(parser);
                        batch.addEntry(entry);
                    }
                    continue;
                }
                if (eventType == 3 && "item".equals(parser.getName()))
                    done = true;
            } while (true);
            return batch;
        } else
        {
            throw new IllegalArgumentException("Invalid dynamic roster packet element");
        }
    }

    /**
     * Creates a ContactRecord keyed by the jid attribute, which is null if absent, then reads
     * children until the item's end tag. Child names that ContactProperty.parseProperty does not
     * know are skipped, though their own children are still visited as start tags. Specialties
     * takes a list; every other property takes the element's text.
     */
    private ContactRecord parseItem(XmlPullParser parser)
        throws Exception
    {
        boolean done = false;
        Map attributes = XmppAddressUtils.getAttributes(parser);
        if (!"item".equals(parser.getName()))
            throw new IllegalArgumentException("Invalid dynamic roster packet element");
        String jid = (String)attributes.get("jid");
        ContactRecord entry = new ContactRecord(jid);
        do
        {
            if (done)
                break;
            int eventType = parser.next();
            if (eventType == 2)
            {
                ContactProperty property = ContactProperty.parseProperty(parser.getName());
                if (property != null)
                {
                    Object value = null;
                    if (property.equals(ContactProperty.Specialties))
                        value = parseElements(parser, ContactProperty.Specialties, "specialty");
                    else
                        value = parser.nextText();
                    entry.setProperty(property, value);
                }
                continue;
            }
            if (eventType == 3 && "item".equals(parser.getName()))
                done = true;
        } while (true);
        return entry;
    }

    /**
     * Collects the text of each child named subelement until the end tag whose name equals the
     * parent's token. nextText consumes each child's end tag, so only the closing parent tag can
     * end the loop; for example, two specialty children yield a two-element list.
     */
    private static List parseElements(XmlPullParser parser, ContactProperty parent, String subelement)
        throws XmlPullParserException, IOException
    {
        boolean done = false;
        List elements = Lists.newArrayList();
        do
        {
            if (done)
                break;
            int eventType = parser.next();
            if (eventType == 2)
            {
                if (parser.getName().equals(subelement))
                {
                    String value = parser.nextText();
                    elements.add(value);
                }
                continue;
            }
            if (eventType == 3)
            {
                String name = parser.getName();
                if (name.equals(parent.getToken()))
                    done = true;
            }
        } while (true);
        return elements;
    }
}
