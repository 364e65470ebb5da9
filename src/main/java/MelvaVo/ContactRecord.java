/*
 * Holds one contact's properties keyed by contact property. getText renders them as an XML item
 * fragment: the jid goes in an attribute and each non-null value becomes a child element named by
 * its token.
 */
package MelvaVo;

import StringUtilities.StringEscape;

import com.google.common.collect.Maps;

import java.util.Iterator;
import java.util.Map;

public class ContactRecord implements TextSource {

    private final Map properties = Maps.newLinkedHashMap();  // LinkedHashMap keeps the properties in insertion order
    private final String jid;

    public ContactRecord(String jid) {
        this.jid = jid;
    }

    public void setProperty(ContactProperty property, Object value) {
        // Setting a property again replaces its value but keeps its first position in the output.
        // A null value is stored but skipped when rendering.
        properties.put(property, value);
    }

    public Object getProperty(ContactProperty property) {
        return properties.get(property);
    }

    @Override
    public CharSequence getText()
    {
        StringBuilder builder = new StringBuilder();
        // The jid and every value pass through the XML escape. String.valueOf turns a null jid
        // into the text "null" rather than failing.
        builder.append((new StringBuilder()).append("<item jid=\"").append(StringEscape.getSafeXml(String.valueOf(jid))).append("\">").toString());
        for (Iterator iterator = properties.entrySet().iterator(); iterator.hasNext();)
        {
            java.util.Map.Entry entry = (java.util.Map.Entry)iterator.next();
            if (entry.getValue() != null)
            {
                String tokenStart = (new StringBuilder()).append("<").append(((ContactProperty)entry.getKey()).getToken()).append(">").toString();
                String tokenEnd = (new StringBuilder()).append("</").append(((ContactProperty)entry.getKey()).getToken()).append(">").toString();
                builder.append(tokenStart).append(StringEscape.getSafeXml(String.valueOf(entry.getValue()))).append(tokenEnd);
            }
        }
        builder.append("</item>");
        return builder;
    }

    public String getJid()
    {
        return jid;
    }
}
