/*
 * Builds two Swing panels that show a roster contact: a one-row header and a vertical detail
 * sheet. Both builders read the contact only through the public static getters below, and each
 * getter returns null when the contact is null. Each text then passes through valueOrDash, so
 * blank or missing values show as "--". The presence icon falls back to the offline state for a
 * null contact, so both builders still render a placeholder row instead of failing.
 */
package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;

import StringUtilities.StringCheck;

import com.google.common.collect.Maps;
import com.syrobex.lib.guiutilities.KeyValuePanelFactory;
import com.syrobex.viewer.im.model.RosterPresence;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ContactInfoPanels {

    /**
     * Places cells left to right in grid row 0, advancing x after each add so the cells stay
     * adjacent. When the department is blank its cell is skipped, and the glue moves one column
     * left.
     */
    public static JPanel buildContactHeader( RosterContact contact ) {
        GridBagBuilder b = new GridBagBuilder().setAnchor(GridBagConstraints.NORTHWEST).setInsets(2, 2, 2, 2);
        JPanel result = new JPanel(new GridBagLayout());
        int x = 0;
        int y = 0;

        result.add(new JLabel(getPresenceIcon(contact)), b.setLocation(x++, y).getConstraints());
        result.add(KeyValuePanelFactory.buildTitlePanel(valueOrDash(getDisplayName(contact))),
                b.setLocation(x++, y).getConstraints());

        String dept = getDepartment(contact);
        if (!StringCheck.isStringBlank(dept)) {
            result.add(KeyValuePanelFactory.buildTitlePanel("(" + dept + ")"), b.setLocation(x++, y).getConstraints());
        }

        // glue!
        JPanel glue = new JPanel();
        glue.setOpaque(false);
        // The trailing glue cell gets horizontal fill and weight 1.0, so it takes the extra width
        // and keeps the icon, name and department at the left edge.
        result.add(glue, b.setLocation(x++, y).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0).getConstraints());

        return result;
    }

    /**
     * Row 0 holds a flow panel with the icon and name. Rows 1 to 5 hold the labelled values, with
     * yFill advancing once per map entry.
     */
    public static JPanel buildDetailPanel( RosterContact contact ) {
        JPanel result = new JPanel(new GridBagLayout());
        result.setOpaque(true);
        GridBagBuilder b = new GridBagBuilder().setAnchor(GridBagConstraints.LINE_START).setFill(GridBagConstraints.NONE, 1.0, 0);

        JPanel presence = new JPanel();
        presence.setOpaque(false);
        presence.add(new JLabel(getPresenceIcon(contact)));
        presence.add(KeyValuePanelFactory.buildTitlePanel(valueOrDash(getDisplayName(contact))));
        result.add(presence, b.setLocation(0, 0).setInsets(5, 0, 5, 0).getConstraints());

        // A linked map keeps insertion order, so the rows appear top to bottom as Department,
        // Room, the two phones, then Email. A plain hash map would not keep that order.
        Map<String, String> keyValues = Maps.newLinkedHashMap();
        int yFill = 1;

        keyValues.put("Department", valueOrDash(getDepartment(contact)));
        keyValues.put("Room", valueOrDash(getSessionLocation(contact)));
        keyValues.put("Phone (room)", valueOrDash(getSessionPhoneNumber(contact)));
        keyValues.put("Phone (personal)", valueOrDash(getPhoneNumber(contact)));
        keyValues.put("Email", valueOrDash(getEmail(contact)));

        for (Map.Entry<String, String> entry : keyValues.entrySet()) {
            // The builder is reused and still carries the 5-pixel top and bottom insets set for
            // the presence row, so each key/value row resets them to zero.
            result.add(KeyValuePanelFactory.buildKeyValuePanel(entry.getKey(), entry.getValue(), false),
                b.setLocation(0, yFill++).setInsets(0, 0, 0, 0).getConstraints());
        }

        return result;
    }

    /**
     * Whatever StringCheck considers blank, including null from the getters, becomes the "--"
     * placeholder.
     */
    private static String valueOrDash( String value ) {
        return StringCheck.isStringBlank(value) ? "--" : value;
    }

    private static Icon getPresenceIcon( RosterContact contact ) {
        RosterPresence presence = RosterPresence.OFFLINE;
        if (contact != null) {
            presence = contact.getComputedRosterPresence();
        }
        return PresenceStatus.getIcon(presence, 12);
    }

    public static String getEmail( RosterContact contact ) {
        if (contact == null) {
            return null;
        }
        return contact.getEmail();
    }

    public static String getPhoneNumber( RosterContact contact ) {
        if (contact == null) {
            return null;
        }
        return contact.getPhoneNumber1();
    }

    public static String getSessionPhoneNumber( RosterContact contact ) {
        if (contact == null) {
            return null;
        }
        return contact.getSessionPhoneNumber();
    }

    public static String getSessionLocation( RosterContact contact ) {
        if (contact == null) {
            return null;
        }
        return contact.getSessionLocation();
    }

    /**
     * When the full name is blank, falls back to the unescaped bare address, so a contact without
     * a name still gets a label.
     */
    public static String getDisplayName( RosterContact contact ) {
        if (contact == null) {
            return null;
        }
        String fullName = contact.getFullName();
        if (StringCheck.isStringBlank(fullName)) {
            fullName = XmppAddressUtils.unescapeBareJid(contact.getBareAddress());
        }
        return fullName;
    }

    public static String getDepartment( RosterContact contact ) {
        if (contact == null) {
            return null;
        }
        return contact.getDepartment();
    }
}
