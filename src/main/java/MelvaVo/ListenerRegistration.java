/*
 * Pairs a packet listener with its filter for storage in a set. Registrations count as equal
 * whenever their listeners are equal, so a set holds one per listener, and a lookup works with any
 * filter, even null.
 */
package MelvaVo;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketFilter;

public final class ListenerRegistration {
    public final PacketListener listener;
    public final PacketFilter filter;

    public ListenerRegistration(PacketListener listener, PacketFilter filter) {
        this.listener = listener;
        this.filter = filter;
    }

    @Override
    public int hashCode() {
        // With a null listener the hash is 31; otherwise it is 31 plus the listener's hash.
        final int prime = 31;
        int result = 1;
        // Only the listener takes part in hashing and equality.
        result = prime * result + ((this.listener == null) ? 0 : this.listener.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (this.getClass() != obj.getClass()) {
            return false;
        }

        final ListenerRegistration other = (ListenerRegistration) obj;
        if (this.listener == null) {
            if (other.listener != null) {
                return false;
            }
        } else if (!this.listener.equals(other.listener)) {
            return false;
        }

        return true;
    }

}
