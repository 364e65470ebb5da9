package com.syrobex.viewer.im.model;

import MelvaVo.PresenceStatus;

import javax.swing.ImageIcon;

import org.jivesoftware.smack.packet.Presence;

/**
 * The presence of a roster contact or of one of its resources, as the XMPP presence packet
 * reported it. The four constants are the presences this client can announce for itself.
 */
public class RosterPresence implements Comparable
{
    /**
     * Every announced presence has a null status and priority 0; OFFLINE carries no mode.
     */
    public static final RosterPresence AVAILABLE = new RosterPresence(new Presence(Presence.Type.available, null, 0, Presence.Mode.available));
    public static final RosterPresence AWAY = new RosterPresence(new Presence(Presence.Type.available, null, 0, Presence.Mode.away));
    public static final RosterPresence BUSY = new RosterPresence(new Presence(Presence.Type.available, null, 0, Presence.Mode.dnd));
    public static final RosterPresence OFFLINE = new RosterPresence(new Presence(Presence.Type.unavailable));

    private final Presence presence;

    public RosterPresence(Presence presence)
    {
        this.presence = presence;
    }

    /**
     * A copy of the other's packet, so later changes to either do not reach the other.
     */
    public RosterPresence(RosterPresence other)
    {
        // A null other, or one with no packet, gives a presence with a null packet instead of
        // failing.
        this(other == null || other.presence == null ? null : copy(other.presence));
    }

    private static Presence copy(Presence presence)
    {
        // Only type, status, mode, priority, from and to are copied; any other part of the packet
        // is dropped.
        Presence copy = new Presence(presence.getType());
        copy.setStatus(presence.getStatus());
        copy.setMode(presence.getMode());
        // Integer.MIN_VALUE is smack's "no priority sent", which setPriority rejects.
        if (presence.getPriority() != Integer.MIN_VALUE)
        {
            copy.setPriority(presence.getPriority());
        }
        copy.setFrom(presence.getFrom());
        copy.setTo(presence.getTo());
        return copy;
    }

    /**
     * The packet itself, as sent to announce this presence.
     */
    public Presence getPresence()
    {
        return presence;
    }

    public String getLabel()
    {
        return PresenceStatus.forPresence(this).getLabel();
    }

    public ImageIcon getIcon()
    {
        return PresenceStatus.forPresence(this).getIcon();
    }

    /**
     * By status, most available first.
     */
    public int compareTo(Object other)
    {
        // Throws ClassCastException for anything that is not a RosterPresence.
        return PresenceStatus.compare(this, (RosterPresence) other);
    }
}
