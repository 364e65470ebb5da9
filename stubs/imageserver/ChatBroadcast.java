/*
 * Part of the image server's stand-in: the chat server's broadcast messages (syrobex:broadcast:1),
 * which its service discovery offers. Asked for them (a get), it answers the groups of its users
 * (NAME.groups of users.properties), among which the viewer's broadcast dialog lets the sender
 * choose; a set sends the chat message that it holds, from the sender, to each user that its
 * recipients name: the users and the members of the groups, the sender left out. A user who is not
 * logged in gets it at the next login (ChatServer's offline storage).
 */
package imageserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.delivery.failure.DeliveryException;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.modules.DefaultDiscoAwareModule;
import org.apache.vysper.xmpp.modules.core.base.handler.DefaultIQHandler;
import org.apache.vysper.xmpp.modules.core.base.handler.XMPPCoreStanzaHandler;
import org.apache.vysper.xmpp.modules.servicediscovery.management.Feature;
import org.apache.vysper.xmpp.modules.servicediscovery.management.InfoElement;
import org.apache.vysper.xmpp.modules.servicediscovery.management.InfoRequest;
import org.apache.vysper.xmpp.modules.servicediscovery.management.ServerInfoRequestListener;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceHandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceURIs;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.stanza.IQStanza;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.MessageStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

final class ChatBroadcast extends DefaultDiscoAwareModule implements ServerInfoRequestListener
{
	private static final String NAMESPACE = "syrobex:broadcast:1";

	private final Users users;
	/** The chat's users. */
	private final List<String> names;

	ChatBroadcast(Users users, List<String> names)
	{
		this.users = users;
		this.names = names;
	}

	@Override
	public String getName()
	{
		return "Broadcast messages";
	}

	@Override
	public String getVersion()
	{
		return "1";
	}

	@Override
	protected void addServerInfoRequestListeners(List<ServerInfoRequestListener> listeners)
	{
		listeners.add(this);
	}

	@Override
	public List<InfoElement> getServerInfosFor(InfoRequest request)
	{
		return request.getNode() != null && !request.getNode().isEmpty() ? null : Collections.<InfoElement>singletonList(new Feature(NAMESPACE));
	}

	@Override
	protected void addHandlerDictionaries(List<HandlerDictionary> dictionaries)
	{
		dictionaries.add(new NamespaceHandlerDictionary(NAMESPACE, new DefaultIQHandler() {
			@Override
			protected boolean verifyNamespace(Stanza stanza)
			{
				return verifyInnerNamespace(stanza, NAMESPACE);
			}

			@Override
			protected boolean verifyInnerElement(Stanza stanza)
			{
				return verifyInnerElementWorker(stanza, "broadcast");
			}

			@Override
			protected Stanza handleGet(IQStanza stanza, ServerRuntimeContext context, SessionContext session)
			{
				StanzaBuilder reply = StanzaBuilder.createIQStanza(stanza.getTo(), stanza.getFrom(), IQStanzaType.RESULT, stanza.getID())
					.startInnerElement("broadcast", NAMESPACE);
				Set<String> groups = new TreeSet<>();
				for (String name : names) {
					groups.addAll(groups(name));
				}
				for (String group : groups) {
					reply.startInnerElement("group", NAMESPACE).addAttribute("id", group).endInnerElement();
				}
				return reply.endInnerElement().build();
			}

			@Override
			protected Stanza handleSet(IQStanza stanza, ServerRuntimeContext context, SessionContext session)
			{
				XMLElement broadcast = stanza.getFirstInnerElement();
				Set<String> recipients = new TreeSet<>();
				for (XMLElement to : broadcast.getInnerElementsNamed("to")) {
					for (XMLElement user : to.getInnerElementsNamed("user")) {
						recipients.add(user.getAttributeValue("id"));
					}
					for (XMLElement group : to.getInnerElementsNamed("group")) {
						for (String name : names) {
							if (groups(name).contains(group.getAttributeValue("id"))) {
								recipients.add(name);
							}
						}
					}
				}
				Entity sender = XMPPCoreStanzaHandler.extractSenderJID(stanza, session);
				recipients.remove(sender.getNode());
				for (XMLElement message : broadcast.getInnerElementsNamed("message")) {
					for (String name : recipients) {
						Entity to = new EntityImpl(name, context.getServerEnitity().getDomain(), null);
						StanzaBuilder chat = StanzaBuilder.createMessageStanza(sender, to, MessageStanzaType.CHAT, null, text(message, "body"));
						if (text(message, "thread") != null) {
							chat.startInnerElement("thread", NamespaceURIs.JABBER_CLIENT).addText(text(message, "thread")).endInnerElement();
						}
						try {
							context.getStanzaRelay().relay(to, chat.build(), IgnoreFailureStrategy.IGNORE_FAILURE_STRATEGY);
						} catch (DeliveryException e) {
							// the relay reports none: a failure is ignored
						}
					}
				}
				return StanzaBuilder.createIQStanza(stanza.getTo(), stanza.getFrom(), IQStanzaType.RESULT, stanza.getID()).build();
			}
		}));
	}

	private List<String> groups(String name)
	{
		try {
			return users.groups(name);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The text of the element's first child of the name, or null. */
	private static String text(XMLElement element, String child)
	{
		for (XMLElement found : element.getInnerElementsNamed(child)) {
			return found.getInnerText() == null ? null : found.getInnerText().getText();
		}
		return null;
	}
}
