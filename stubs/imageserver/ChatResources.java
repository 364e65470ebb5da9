/*
 * Part of the image server's stand-in: the chat server's bound resources. Vysper 0.7 names each
 * resource it binds itself; a jabber:iq:auth login (ChatLoginFilter) binds the one that the client
 * asks for, as XEP-0078 has it, so that the client's own address is the one the server knows.
 */
package imageserver;

import java.util.Collections;
import java.util.Map;

import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.state.resourcebinding.ResourceRegistry;

final class ChatResources extends ResourceRegistry
{
	/** Binds the session's resource under the name asked for, or under a new one when it is blank or taken. */
	String bindSession(SessionContext session, String resource)
	{
		String named = bindSession(session);
		if (resource == null || resource.trim().isEmpty() || getSessionContext(resource) != null) {
			return named;
		}
		synchronized (boundResources) {
			synchronized (entityResources) {
				synchronized (sessionResources) {
					Map bound = boundResources;
					bound.put(resource, bound.remove(named));
					Collections.replaceAll(entityResources.get(session.getInitiatingEntity().getBareJID()), named, resource);
					Collections.replaceAll(sessionResources.get(session), named, resource);
				}
			}
		}
		return resource;
	}
}
