/*
 * Builds the child XML of a Smack IQ packet that asks for a broadcast in the syrobex:broadcast:1
 * namespace. A SET packet is made with a recipient and a body. It names its targets as the users,
 * groups and specialties added before it is sent, and it embeds a chat Message that carries the
 * body. A GET packet is only the empty broadcast element. getChildElementXML puts the parts
 * together in a fixed order: open tag, the to list, the message, then the close tag.
 */
package MelvaVo;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Sets;

import java.util.Iterator;
import java.util.Set;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;

public class BroadcastIQ extends org.jivesoftware.smack.packet.IQ
{
    /**
     * Backing sets for the targets. A HashSet drops duplicate ids and does not keep insertion
     * order, so the XML lists each kind of target in hash order.
     */
    private final Set users = Sets.newHashSet();
    private final Set groups = Sets.newHashSet();
    private final Set specialties = Sets.newHashSet();
    private final String body;
    private final String recipient;

    static {
        // Runs once when the class loads and registers BroadcastIQProvider with Smack's
        // ProviderManager for broadcast elements in this namespace, so incoming packets of that
        // kind are parsed by it.
        ProviderManager.getInstance().addIQProvider("broadcast", "syrobex:broadcast:1", new
        		BroadcastIQProvider());
    }

    public BroadcastIQ()
    {
    	// Uses a null recipient and an empty body; as a GET, this instance serializes to the empty
    	// broadcast element only.
    	this(null, "", org.jivesoftware.smack.packet.IQ.Type.GET);
    }
    
    public BroadcastIQ(String recipient, String body)
    {
    	this(recipient, body, org.jivesoftware.smack.packet.IQ.Type.SET);
    }
    
    private BroadcastIQ(String recipient, String body, org.jivesoftware.smack.packet.IQ.Type type)
    {
    	
    	this.recipient = recipient;
        this.body = body;
        setType(type);
    }

    /**
     * Adds a user to the set of users this packet is targeted at.
     */
    public void addUser(String id)
    {
        users.add(id);
    }

    /**
     * Adds a group to the set of groups this packet is targeted at.
     */
    public void addGroup(String id)
    {
        groups.add(id);
    }

    public Set getGroups()
    {
        // Returns a copy, so changing the result leaves this packet's targets unchanged.
        return Sets.newHashSet(groups);
    }

    /**
     * Adds a specialty to the set of specialities this packet is targeted at.
     */
    public void addSpecialty(String id)
    {
        specialties.add(id);
    }

    public Set getSpecialties()
    {
        return Sets.newHashSet(specialties);
    }

    public String getChildElementXML()
    {
        org.jivesoftware.smack.packet.IQ.Type type = getType();
        StringBuilder builder = new StringBuilder();
        // The RESULT and ERROR types match neither branch and yield an empty string.
        if (type == org.jivesoftware.smack.packet.IQ.Type.SET) {
            // For example: <broadcast xmlns="syrobex:broadcast:1"><to><user
            // id="a"/></to><message …>…</message></broadcast>
            builder.append(openBroadcastTag());
            builder.append(buildRecipients());
            builder.append(buildMessage());
            builder.append(closeBroadcastTag());
        } else if (type == org.jivesoftware.smack.packet.IQ.Type.GET) {
            builder.append(emptyBroadcastTag());
        }

        return builder.toString();
    }

    private String buildMessage() {
        // A new Message is built on every call, so the packet id and thread come from new nextID()
        // values each time the XML is produced, and two serializations of one packet differ in
        // those attributes. The recipient is written as the message's from attribute.
        Message message = new Message();
        message.setFrom(recipient);
        message.setPacketID(nextPacketId());
        message.setType(Message.Type.chat);
        message.setThread(nextMessageId());
        message.setBody(body);
        return message.toXML();
    }

    @VisibleForTesting
    public String nextMessageId() {
        return "inteleradbroadcast-" + nextID();
    }

    @VisibleForTesting
    public String nextPacketId() {
        return nextID();
    }

    private String buildRecipients() {
        StringBuilder builder = new StringBuilder();
        // With no targets at all, the list becomes a single self-closing to element.
        if (users.isEmpty() && groups.isEmpty() && specialties.isEmpty()) {
            builder.append("<to/>");
            return builder.toString();
        }

        builder.append("<to>");
        for (Iterator it = users.iterator(); it.hasNext();) {
            String user = (String)it.next();
            // Each id is escaped with escapeForXML before it goes into the attribute value, so a
            // quote or ampersand in an id keeps the XML well formed.
            builder.append("<user id=\"" + StringUtils.escapeForXML(user) + "\"/>");
        }

        for (Iterator iterator = groups.iterator(); iterator.hasNext();) {
            String group = (String)iterator.next();
            builder.append("<group id=\"" + StringUtils.escapeForXML(group) + "\"/>");
        }

        for (Iterator iterator = specialties.iterator(); iterator.hasNext();) {
            String specialty = (String)iterator.next();
            builder.append("<specialty id=\"" + StringUtils.escapeForXML(specialty) + "\"/>");
        }
        builder.append("</to>");
        return builder.toString();
    }

    private String openBroadcastTag() {
        StringBuilder builder = new StringBuilder();
        builder.append("<broadcast xmlns=\"syrobex:broadcast:1\">");
        return builder.toString();
    }

    private String closeBroadcastTag() {
        StringBuilder builder = new StringBuilder();
        builder.append("</broadcast>");
        return builder.toString();
    }

    private String emptyBroadcastTag() {
        StringBuilder builder = new StringBuilder();
        builder.append("<broadcast xmlns=\"syrobex:broadcast:1\"/>");
        return builder.toString();
    }
}
