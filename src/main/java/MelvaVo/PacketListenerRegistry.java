/*
 * Remembers packet listener registrations for one ChatConnection so they can be applied to its
 * connection again after every login. Subclasses supply attachListener and detachListener. Add and
 * remove update the set and call them under the set's lock, and reattachListeners replays a copy.
 */
package MelvaVo;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketFilter;

public abstract class PacketListenerRegistry {
    private final Set registrations = new HashSet();
    private final ChatConnection owner;

    public PacketListenerRegistry(ChatConnection owner) {
        this.owner = owner;
    }

    public final ChatConnection getOwner() {
        return this.owner;
    }

    public final void addListener(PacketListener listener, PacketFilter filter) {
        final ListenerRegistration registration = new ListenerRegistration(listener, filter);
        synchronized (this.registrations) {
            // Adding a listener already present leaves the stored filter unchanged, though
            // attachListener still receives the new one.
            this.registrations.add(registration);
            this.attachListener(registration.listener, registration.filter);
        }
    }

    public final void removeListener(PacketListener listener) {
        // A null filter is enough to find the entry, since registrations match on the listener
        // alone; detachListener runs even if nothing was stored.
        final ListenerRegistration registration = new ListenerRegistration(listener, null);
        synchronized (this.registrations) {
            this.registrations.remove(registration);
            this.detachListener(registration.listener);
        }
    }

    public final void reattachListeners() {
        ChatConnection.checkOnConnectionThread(this.owner);
        // Iterates a copy, so attachListener runs without holding the set's lock.
        for (final Iterator iterator = this.copyRegistrations().iterator(); iterator.hasNext();) {
            final ListenerRegistration registration = (ListenerRegistration) iterator.next();
            this.attachListener(registration.listener, registration.filter);
        }
    }

    private Set copyRegistrations() {
        synchronized (this.registrations) {
            return new HashSet(this.registrations);
        }
    }

    public abstract void detachListener(PacketListener listener);

    public abstract void attachListener(PacketListener listener, PacketFilter filter);
}
