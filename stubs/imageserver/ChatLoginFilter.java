/*
 * Part of the image server's stand-in: what the chat server's connections need beyond Apache
 * Vysper 0.7, a filter of its connections' stanzas. A connection comes through the image server's
 * HTTPS front (ChatTunnel), so its stream starts as a secured one and offers no STARTTLS of its own.
 * The viewer logs in with jabber:iq:auth (XEP-0078), which Vysper refuses: here the user's password
 * is a session id that the image server gave the user at login (Users), sent as plain text, the one
 * form that is offered.
 */
package imageserver;

import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.StanzaWriteInfo;
import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.SessionState;
import org.apache.vysper.xmpp.server.response.ServerErrorResponses;
import org.apache.vysper.xmpp.stanza.IQStanza;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;
import org.apache.vysper.xmpp.stanza.StanzaErrorCondition;
import org.apache.vysper.xmpp.stanza.StanzaErrorType;

final class ChatLoginFilter extends IoFilterAdapter
{
	private static final String IQ_AUTH = "jabber:iq:auth";

	private final Users users;
	private final ChatResources resources;

	ChatLoginFilter(Users users, ChatResources resources)
	{
		this.users = users;
		this.resources = resources;
	}

	@Override
	public void messageReceived(NextFilter next, IoSession session, Object message) throws Exception
	{
		SessionStateHolder state = (SessionStateHolder) session.getAttribute(XmppIoHandlerAdapter.ATTRIBUTE_VYSPER_SESSIONSTATEHOLDER);
		if (state.getState() == SessionState.INITIATED) {
			state.setState(SessionState.ENCRYPTED);
		}
		if (state.getState() != SessionState.AUTHENTICATED && message instanceof Stanza && IQStanza.isOfType((Stanza) message)) {
			XMLElement query = ((Stanza) message).getFirstInnerElement();
			if (query != null && IQ_AUTH.equals(query.getNamespaceURI())) {
				login(session, new IQStanza((Stanza) message), query, (SessionContext) session.getAttribute(XmppIoHandlerAdapter.ATTRIBUTE_VYSPER_SESSION), state);
				return;
			}
		}
		next.messageReceived(session, message);
	}

	/** A GET asks which fields the login takes, a SET logs in with them. */
	private void login(IoSession session, IQStanza iq, XMLElement query, SessionContext context, SessionStateHolder state) throws Exception
	{
		String name = text(query, "username");
		Entity server = context.getServerJID();
		Stanza reply;
		if (iq.getIQType() == IQStanzaType.GET) {
			reply = StanzaBuilder.createIQStanza(server, null, IQStanzaType.RESULT, iq.getID()).startInnerElement("query", IQ_AUTH)
				.startInnerElement("username", IQ_AUTH).addText(name == null ? "" : name).endInnerElement()
				.startInnerElement("password", IQ_AUTH).endInnerElement()
				.startInnerElement("resource", IQ_AUTH).endInnerElement().endInnerElement().build();
		} else if (name != null && name.equals(users.sessionUser(text(query, "password")))) {
			context.setInitiatingEntity(new EntityImpl(name, server.getDomain(), null));
			Entity user = new EntityImpl(name, server.getDomain(), resources.bindSession(context, text(query, "resource")));
			state.setState(SessionState.AUTHENTICATED);
			reply = StanzaBuilder.createIQStanza(server, user, IQStanzaType.RESULT, iq.getID()).build();
		} else {
			reply = ServerErrorResponses.getStanzaError(StanzaErrorCondition.NOT_AUTHORIZED, iq, StanzaErrorType.AUTH,
				"Not a session of the user", null, null);
		}
		// Without the XML declaration: the session's writer adds it until it has marked the stream's
		// opening written, which Vysper's thread that wrote the opening may not have done yet
		session.write(new StanzaWriteInfo(reply, false));
	}

	/** The text of the query's field, or null. */
	private static String text(XMLElement query, String field)
	{
		for (XMLElement element : query.getInnerElementsNamed(field)) {
			return element.getInnerText() == null ? null : element.getInnerText().getText();
		}
		return null;
	}
}
