/*
 * Part of the image server's stand-in: the chat server's presence, as Vysper 0.7 handles it, but
 * with a contact's presence probe answered from the full address of each resource of the user
 * that is online (RFC 6121, 4.3.2), with that resource's latest presence, where Vysper answers it
 * from the bare address. The viewer keeps a presence for each address: a resource that logs out
 * later says so from its full address, which the probe's answer must have used.
 */
package imageserver;

import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.delivery.failure.DeliveryException;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.modules.core.im.handler.PresenceHandler;
import org.apache.vysper.xmpp.modules.roster.RosterException;
import org.apache.vysper.xmpp.modules.roster.RosterItem;
import org.apache.vysper.xmpp.modules.roster.persistence.RosterManagerUtils;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.stanza.PresenceStanza;
import org.apache.vysper.xmpp.stanza.PresenceStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;
import org.apache.vysper.xmpp.stanza.XMPPCoreStanza;

final class ChatPresenceHandler extends PresenceHandler
{
	@Override
	protected Stanza executeCore(XMPPCoreStanza stanza, ServerRuntimeContext context, boolean isOutboundStanza, SessionContext session)
	{
		PresenceStanza presence = (PresenceStanza) stanza;
		Entity contact = presence.getFrom();
		// Vysper answers the other probes: one not from a resource, or from no subscribed contact
		if (isOutboundStanza || presence.getPresenceType() != PresenceStanzaType.PROBE || contact.getResource() == null
				|| !subscribed(context, session, presence.getTo().getBareJID(), contact)) {
			return super.executeCore(stanza, context, isOutboundStanza, session);
		}
		// The probe comes to each session of the user: the answer is that session's resources'
		for (String resource : context.getResourceRegistry().getResourcesForSession(session)) {
			Entity user = new EntityImpl(presence.getTo().getBareJID(), resource);
			PresenceStanza latest = context.getPresenceCache().get(user);
			StanzaBuilder answer = StanzaBuilder.createPresenceStanza(user, contact, null,
				latest == null ? PresenceStanzaType.UNAVAILABLE : null, null, null);
			if (latest != null) {
				latest.getInnerElements().forEach(answer::addPreparedElement);
			}
			try {
				context.getStanzaRelay().relay(contact, answer.build(), IgnoreFailureStrategy.IGNORE_FAILURE_STRATEGY);
			} catch (DeliveryException e) {
				// the relay reports none: a failure is ignored
			}
		}
		return null;
	}

	/** Whether the contact is on the user's roster with a subscription to the user's presence. */
	private static boolean subscribed(ServerRuntimeContext context, SessionContext session, Entity user, Entity contact)
	{
		try {
			RosterItem item = RosterManagerUtils.getRosterInstance(context, session).getContact(user, contact.getBareJID());
			return item != null && item.hasFrom();
		} catch (RosterException e) {
			return false;
		}
	}
}
