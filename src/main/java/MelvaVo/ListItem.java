package MelvaVo;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * One row of the login window's server list: a server bookmark (ServerLocation) or the offline
 * entry.
 */
public class ListItem {
    private final Object value;

    public ListItem(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    /**
     * A server's row opens with the password field and the password reset link under the user
     * name; the offline entry asks for the user name only.
     */
    public boolean isExpanded() {
        // Only a server bookmark expands; any other value, null included, is the offline entry.
        return value instanceof ServerLocation;
    }

    /** True when the row's password can be reset (a server's row). */
    public boolean isSelected() {
        // Same rule as isExpanded: only a server row offers the password reset.
        return isExpanded();
    }

    /** The icon the server sent for its bookmark, if any. */
    public Icon getIcon() {
        if (value instanceof ServerLocation && ((ServerLocation) value).getCertificate() != null) {
            // A new icon is built on every call.
            return new ImageIcon(((ServerLocation) value).getCertificate());
        }
        return null;
    }

    /** A server's full description (its name and URL). */
    public String getTooltip() {
        // Null for the offline entry, so that row shows no tool tip.
        return value instanceof ServerLocation ? ((ServerLocation) value).getDescription() : null;
    }
}
