/*
 * Part of the image server's stand-in: the chat server's contact details, the viewer's dynamic
 * roster (jabber:iq:roster-dynamic). A query is answered, for each address that it names, with the
 * user's first, last and full name (users.properties) and the room and phone number that the user
 * recorded last with the user service (the Messaging tab's Set Location, MelvaVoUserService). A
 * location recorded while the user's contacts are logged in is sent to them at once, as the
 * viewer's dynamic roster update (syrobex:roster-dynamic:update).
 */
package imageserver;

import com.syrobex.ivservice.protocol.intelevieweruserservice.models.UserLocation;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.modules.DefaultModule;
import org.apache.vysper.xmpp.modules.core.base.handler.DefaultIQHandler;
import org.apache.vysper.xmpp.modules.roster.RosterException;
import org.apache.vysper.xmpp.modules.roster.RosterItem;
import org.apache.vysper.xmpp.modules.roster.persistence.RosterManager;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceHandlerDictionary;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.stanza.IQStanza;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;
import org.apache.vysper.xmpp.state.resourcebinding.ResourceRegistry;

final class ChatContactDetails extends DefaultModule
{
	private static final String NAMESPACE = "jabber:iq:roster-dynamic";
	private static final String UPDATE = "syrobex:roster-dynamic:update";

	private final Users users;
	private ServerRuntimeContext context;

	ChatContactDetails(Users users)
	{
		this.users = users;
	}

	@Override
	public String getName()
	{
		return "Dynamic roster";
	}

	@Override
	public String getVersion()
	{
		return "1";
	}

	@Override
	public void initialize(ServerRuntimeContext context)
	{
		this.context = context;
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
				return verifyInnerElementWorker(stanza, "query");
			}

			@Override
			protected Stanza handleGet(IQStanza stanza, ServerRuntimeContext context, SessionContext session)
			{
				StanzaBuilder reply = StanzaBuilder.createIQStanza(stanza.getTo(), stanza.getFrom(), IQStanzaType.RESULT, stanza.getID())
					.startInnerElement("query", NAMESPACE);
				for (XMLElement item : stanza.getFirstInnerElement().getInnerElementsNamed("item")) {
					item(reply, NAMESPACE, EntityImpl.parseUnchecked(item.getAttributeValue("jid")));
				}
				return reply.endInnerElement().build();
			}
		}));
	}

	/** Sends the user's details, with the location just recorded, to each logged-in resource of the user's contacts. */
	void locationChanged(String name) throws RosterException
	{
		Entity user = new EntityImpl(name, context.getServerEnitity().getDomain(), null);
		ResourceRegistry resources = context.getResourceRegistry();
		for (RosterItem contact : ((RosterManager) context.getStorageProvider(RosterManager.class)).retrieve(user)) {
			for (String resource : resources.getBoundResources(contact.getJid(), false)) {
				StanzaBuilder update = StanzaBuilder.createIQStanza(context.getServerEnitity(), new EntityImpl(contact.getJid(), resource),
					IQStanzaType.SET, "location-" + name + "-" + resource).startInnerElement("query", UPDATE);
				item(update, UPDATE, user);
				resources.getSessionContext(resource).getResponseWriter().write(update.endInnerElement().build());
			}
		}
	}

	/** The item of the user's details. */
	private void item(StanzaBuilder builder, String namespace, Entity user)
	{
		String name = user.getNode();
		builder.startInnerElement("item", namespace).addAttribute("jid", user.getBareJID().getFullQualifiedName());
		try {
			if (users.exists(name)) {
				field(builder, namespace, "first-name", users.get(name, "firstName"));
				field(builder, namespace, "last-name", users.get(name, "lastName"));
				field(builder, namespace, "full-name", users.get(name, "firstName") + " " + users.get(name, "lastName"));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		UserLocation location = users.location(name);
		if (location != null) {
			field(builder, namespace, "session-physical-location", location.getSessionRoom());
			field(builder, namespace, "session-phone", location.getSessionPhoneNumber());
		}
		builder.endInnerElement();
	}

	private static void field(StanzaBuilder builder, String namespace, String field, String value)
	{
		if (value != null) {
			builder.startInnerElement(field, namespace).addText(value).endInnerElement();
		}
	}
}
