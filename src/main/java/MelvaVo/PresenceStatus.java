/*
 * Maps chat presence to four display states, each with a label, a chat icon, a status bar icon and
 * a sort order. forPresence derives the state from the presence packet's availability and mode.
 * The online, offline, compare and icon helpers all go through it, so a null presence counts as
 * OFFLINE everywhere.
 */
package MelvaVo;

import com.syrobex.viewer.im.model.RosterPresence;

import javax.swing.ImageIcon;

import org.jivesoftware.smack.packet.Presence;

public enum PresenceStatus {
    /**
     * Order runs from 1 (most available) to 4 (offline); compare relies on these values.
     */
    AVAILABLE("Available", "chatStatusAvailable24.png", "instant_messaging_status_online_40X16.png", 1),
    AWAY("Away", "chatStatusAway24.png", "instant_messaging_status_away_40X16.png", 2),
    BUSY("Busy", "chatStatusBusy24.png", "instant_messaging_status_busy_40X16.png", 3),
    OFFLINE("Offline", "chatStatusOffline24.png", "instant_messaging_status_offline_40X16.png", 4);

    private final String label;
    private final String iconFileName;
    private final int order;
    private final String statusBarIconFileName;

    /**
     * The status bar icon comes before the order in the argument list, unlike the field order
     * above.
     */
    private PresenceStatus(String label, String iconFileName, String statusBarIconFileName, int order) {
        this.label = label;
        this.iconFileName = iconFileName;
        this.statusBarIconFileName = statusBarIconFileName;
        this.order = order;
    }

    public String getLabel() {
        return label;
    }

    public ImageIcon getIcon() {
        // Uses 15 pixels, the same size as the chat roster icons.
        return getIcon(15);
    }

    public ImageIcon getIcon(int size) {
        return IconLoader.getScaledIcon(iconFileName, size, size);
    }

    public String getIconFileName() {
        return iconFileName;
    }

    public String getStatusBarIconFileName() {
        return statusBarIconFileName;
    }

    public int getOrder() {
        return order;
    }

    /**
     * The status a presence shows as: OFFLINE for none or an unavailable packet, BUSY for do not
     * disturb, AWAY for away or extended away, else AVAILABLE.
     */
    public static PresenceStatus forPresence(RosterPresence rosterPresence) {
        Presence presence = rosterPresence == null ? null : rosterPresence.getPresence();
        // isOnline rejects a null presence, so the mode checks below run only on a non-null
        // packet.
        if (!isOnline(presence)) {
            return OFFLINE;
        }
        if (presence.getMode() == Presence.Mode.dnd) {
            return BUSY;
        }
        // A null or other mode, such as available or chat, falls through to AVAILABLE.
        if (presence.getMode() == Presence.Mode.away || presence.getMode() == Presence.Mode.xa) {
            return AWAY;
        }
        return AVAILABLE;
    }

    public static boolean isOnline(Presence presence) {
        return presence != null && presence.isAvailable();
    }

    public static boolean isOnline(RosterPresence presence) {
        // Same test as the Presence overload, but reached through forPresence so that a null
        // RosterPresence is also handled.
        return forPresence(presence) != OFFLINE;
    }

    public static boolean isOffline(RosterPresence presence) {
        return forPresence(presence) == OFFLINE;
    }

    /**
     * True for the presences this client announces (RosterPresence's constants).
     */
    public static boolean isValid(RosterPresence presence) {
        return presence == RosterPresence.AVAILABLE || presence == RosterPresence.AWAY
            || presence == RosterPresence.BUSY || presence == RosterPresence.OFFLINE;
    }

    /**
     * Orders by status, most available first.
     */
    public static int compare(RosterPresence presence1, RosterPresence presence2) {
        // Subtracts the orders. For example, AVAILABLE against OFFLINE gives 1 - 4 = -3, so the
        // available one sorts first; equal states give 0.
        return forPresence(presence1).getOrder() - forPresence(presence2).getOrder();
    }

    public static ImageIcon getIcon(RosterPresence presence, int size) {
        return forPresence(presence).getIcon(size);
    }
}
