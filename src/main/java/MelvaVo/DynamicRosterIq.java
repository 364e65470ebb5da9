/*
 * Builds a roster IQ whose child element is a query wrapping the text of each added TextSource, in
 * insertion order. Loading the class registers DynamicRosterProvider with Smack's ProviderManager
 * for two query namespaces, so matching incoming IQs are parsed by that provider.
 */
package MelvaVo;

import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.provider.ProviderManager;

public class DynamicRosterIq extends org.jivesoftware.smack.packet.IQ {
    /**
     * The serialized element uses LEGACY_NAMESPACE, not this constant.
     */
    public static final String NAMESPACE = "http://jabber.org/protocol/dynamic-roster";
    public static final String ELEMENT_NAME = "query";
    private static final String LEGACY_NAMESPACE = "jabber:iq:roster-dynamic";
    private final List items = Lists.newLinkedList();

    static {
        // Runs once when the class is loaded, before any instance is built.
        ProviderManager.getInstance().addIQProvider(ELEMENT_NAME, LEGACY_NAMESPACE, new DynamicRosterProvider());
        ProviderManager.getInstance().addIQProvider(ELEMENT_NAME, "syrobex:roster-dynamic:update", new DynamicRosterProvider());
    }

    @Override
    public String getChildElementXML() {
        StringBuilder stringBuilder = new StringBuilder();
        // With no items the result is just an empty query element in the legacy namespace.
        stringBuilder.append("<" + ELEMENT_NAME + " xmlns=\"" + LEGACY_NAMESPACE + "\">");
        for (Iterator iterator = items.iterator(); iterator.hasNext();) {
            // Every item must be a TextSource, or this cast throws.
            TextSource item = (TextSource) iterator.next();
            stringBuilder.append(item.getText());
        }
        stringBuilder.append("</" + ELEMENT_NAME + ">");
        return stringBuilder.toString();
    }

    public List getItems() {
        // Returns a new ArrayList, so callers can change it without touching the items inside.
        return Lists.newArrayList(items);
    }

    public void addItem(TextSource item) {
        items.add(item);
    }
}
