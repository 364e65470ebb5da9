/*
 * Swing helpers for the chat roster: they choose presence icons and display names, build HTML
 * tooltips, and wire keyboard bindings. A contact's subscription type decides its origin (SYROBEX,
 * FRIEND or UNKNOWN). The origin then picks the icon file: a fixed logo or default icon, or for
 * friends the icon of the contact's PresenceStatus. Tooltips drop the status text whenever the
 * fixed logo or default icon was chosen, so only friends show presence status.
 */
package MelvaVo;

import StringUtilities.StringCheck;
import StringUtilities.StringEscape;

import com.syrobex.viewer.im.model.RosterPresence;

import java.awt.Component;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import org.jivesoftware.smack.packet.RosterPacket;

public class ChatUiUtilities {
    /**
     * Icon file names are compared by value in statusLabelOrEmpty, so these constants must differ
     * from every PresenceStatus icon file.
     */
    private static final String defaultStatusIcon = "instant_messaging_16.png";
    private static final String logoIconFile = "logo32.png";

    public static ImageIcon getDefaultStatusIcon() {
        return IconLoader.getIcon(defaultStatusIcon);
    }

    public static Icon getPresenceIcon(RosterPresence rosterPresence, ContactOrigin origin) {
        // Loads the icon chosen by getIconFileName at a fixed 15x15 size.
        return IconLoader.getIconSized(getIconFileName(rosterPresence, origin), 15, 15);
    }

    /**
     * Null contact or null subscription type gives UNKNOWN. "from" or "none" gives SYROBEX. Any
     * other type gives FRIEND.
     */
    public static ContactOrigin getPresenceType(RosterContact contact) {
        if (contact == null) {
            return ContactOrigin.UNKNOWN;
        }

        RosterPacket.ItemType subscriptionType = contact.getSubscriptionType();
        if (subscriptionType == null) {
            return ContactOrigin.UNKNOWN;
        } else if (subscriptionType == RosterPacket.ItemType.from || subscriptionType == RosterPacket.ItemType.none) {
            return ContactOrigin.SYROBEX;
        } else {
            return ContactOrigin.FRIEND;
        }
    }

    /**
     * Falls back to the unescaped bare address when there is no contact or its full name is blank.
     */
    public static String getDisplayName(String address, RosterContact contact) {
        String nickName;
        if (contact != null && !StringCheck.isStringBlank(contact.getFullName())) {
            nickName = contact.getFullName();
        } else {
            nickName = XmppAddressUtils.unescapeBareJid(address);
        }
        return nickName;
    }

    public static String buildTooltip(String address, RosterContact contact, ContactOrigin etPresenceReason) {
        // The header icon uses the contact's computed presence. Without a contact the presence is
        // null, which PresenceStatus maps to OFFLINE.
        RosterPresence rosterPresence = contact == null ? null : contact.getComputedRosterPresence();

        String iconFileName = getIconFileName(rosterPresence, etPresenceReason);
        StringBuffer toolTip = new StringBuffer();

        // Resolves the icon to a URL on the class path for the HTML img tag, so the icon path must
        // exist as a resource.
        String urlString = ChatUiUtilities.class.getResource(IconLoader.iconPath(iconFileName)).toExternalForm();
        toolTip.append("<html>");
        toolTip.append("<img height=\"16\" width=\"16\" src=\"" + urlString + "\" /> ");
        toolTip.append("&nbsp <b>" + XmppAddressUtils.unescapeBareJid(address) + "</b>");
        if (contact != null) {
            if (!StringCheck.isStringBlank(contact.getFullName())) {
                toolTip.append("<br>Full Name: " + contact.getFullName());
            }
            // One status line per chattable JID. Each JID's own presence is mapped through the
            // same origin. For example, a SYROBEX contact always gets the logo file, so every
            // status line is suppressed and only the name and full name appear.
            List jids = contact.getChattableJids();
            for (Iterator ix = jids.iterator(); ix.hasNext();) {
                Jid jid = (Jid) ix.next();
                RosterPresence jiPresence = contact.getRosterPresence(jid);
                iconFileName = getIconFileName(jiPresence, etPresenceReason);
                String statusLabel = statusLabelOrEmpty(jiPresence, iconFileName);
                if (!StringCheck.isStringBlank(statusLabel)) {
                    // A bare address gets a plain "Status" line. A full address names its
                    // resource, escaped for HTML, in parentheses.
                    if (XmppAddressUtils.isBareAddress(jid.getAddress())) {
                        toolTip.append("<br>Status: " + statusLabel);
                    } else {
                        toolTip.append("<br>Status (" + StringEscape.escapeHtml(jid.getResource()) + "): " + statusLabel);
                    }
                }
            }
        } else {
            // Without a contact the origin alone decides. A FRIEND origin shows "Offline", since
            // the presence is null.
            String statusLabel = statusLabelOrEmpty(rosterPresence, iconFileName);
            if (!StringCheck.isStringBlank(statusLabel)) {
                toolTip.append("<br>Status: " + statusLabel);
            }
        }
        toolTip.append("</html>");
        return toolTip.toString();
    }

    /**
     * The label is the bean's description, or its name when the description is blank. It is read
     * on each call, so later changes show up.
     */
    public static ChatParticipant createLabelProvider(final NameSource bean) {
        return new ChatParticipant() {
            @Override
            public String getLabel() {
                String description = bean.getDescription();
                if (StringCheck.isStringBlank(description)) {
                    return bean.getName();
                } else {
                    return description;
                }
            }
        };
    }

    /**
     * Recurses depth first through the child components before clearing this component's own keys.
     * Each child is cast to JComponent, so a plain AWT child raises ClassCastException.
     */
    public static void disableFocusTraversal(JComponent comp) {
        if (comp == null) {
            return;
        }

        Component[] components = comp.getComponents();
        for (Component component : components) {
            disableFocusTraversal((JComponent) component);
        }
        // Empty sets remove all forward and backward traversal keys (Tab and Shift+Tab by
        // default), so those keys reach the component instead of moving focus.
        comp.setFocusTraversalKeys(FocusManager.FORWARD_TRAVERSAL_KEYS, new HashSet());
        comp.setFocusTraversalKeys(FocusManager.BACKWARD_TRAVERSAL_KEYS, new HashSet());
    }

    /**
     * Maps every keystroke in shortcuts to one command key in the input map for the given
     * condition, then binds that key to the action. An empty list registers the action with no
     * keystroke.
     */
    public static void bindAction(JComponent parent, int condition, String commandKey,
                                  Action action, List shortcuts) {
        for (Iterator ix = shortcuts.iterator(); ix.hasNext();) {
            KeyStroke shortcut = (KeyStroke) ix.next();
            parent.getInputMap(condition).put(shortcut, commandKey);
        }
        parent.getActionMap().put(commandKey, action);
    }

    /**
     * The logo and default icons, used for SYROBEX and UNKNOWN origins, suppress the status
     * label.
     */
    private static String statusLabelOrEmpty(RosterPresence rosterPresence, String iconFileName) {
        if ((logoIconFile.equals(iconFileName)) || (defaultStatusIcon.equals(iconFileName))) {
            return "";
        } else {
            return getStatusLabel(rosterPresence);
        }
    }

    private static String getStatusLabel(RosterPresence rosterPresence) {
        return PresenceStatus.forPresence(rosterPresence).getLabel();
    }

    private static String getStatusIconFile(RosterPresence presence) {
        return PresenceStatus.forPresence(presence).getIconFileName();
    }

    /**
     * FRIEND and any other origin fall through to the status-based icon. A null origin throws
     * NullPointerException from the switch.
     */
    private static String getIconFileName(RosterPresence rosterPresence, ContactOrigin origin) {
        switch (origin) {
            case SYROBEX:
                return logoIconFile;
            case UNKNOWN:
                return defaultStatusIcon;
            case FRIEND:
            default:
                return getStatusIconFile(rosterPresence);
        }
    }
}
