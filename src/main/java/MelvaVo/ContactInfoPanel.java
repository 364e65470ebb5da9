/*
 * Shows one roster contact in a fixed-size Swing panel: a presence icon and label, the display
 * name with an optional specialty, and three detail rows. The constructor builds the layout once.
 * Each call to update refreshes the presence and name labels and rebuilds the detail rows, so the
 * panel can be reused for a different contact on every selection. Location and location phone
 * appear only for contacts who are not offline; a missing or blank value shows as "--".
 */
package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;

import StringUtilities.StringCheck;

import com.google.common.collect.Maps;
import com.syrobex.lib.guiutilities.KeyValuePanelFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class ContactInfoPanel extends JPanel  {

    private static final String PHONE_PERSONAL = "Phone (personal)";
    private static final String PHONE_LOCATION = "Phone (location)";
    private static final String LOCATION_LABEL = "Location";

    private final JLabel presenceLabel = new JLabel();
    private final JLabel nameLabel;
    private final JPanel detailsPanel;

    public ContactInfoPanel() {
        presenceLabel.setHorizontalAlignment(JLabel.LEADING);
        presenceLabel.setIconTextGap(7);
        nameLabel = new JLabel();
        detailsPanel = new JPanel();
        buildLayout();
    }

    /**
     * The contact must be non-null, because each helper reads from it without a check.
     */
    public void update(RosterContact selectedUser) {
        updatePresence(selectedUser);
        updateTitle(selectedUser);
        updateDetails(selectedUser);
    }

    private void buildLayout() {
        setLayout(new BorderLayout());
        JPanel contentPanel = new JPanel(new GridBagLayout());
        GridBagBuilder gbb = new GridBagBuilder().setAnchor(GridBagConstraints.LINE_START).setFill(GridBagConstraints.BOTH, 1, 1);
        setBorder(new EmptyBorder(10, 6, 10, 6));
        // The row counter is used before it is incremented, so the presence label goes in row 0,
        // the name in row 1 and the details panel in row 2.
        int row = 0;
        contentPanel.add(presenceLabel, gbb.setLocation(0, row++).setInsets(0, 0, 2, 0).getConstraints());
        contentPanel.add(nameLabel, gbb.setLocation(0, row++).setInsets(0, 0, 7, 0).getConstraints());
        detailsPanel.setLayout(new GridBagLayout());
        contentPanel.add(detailsPanel, gbb.setLocation(0, row++).getConstraints());
        add(contentPanel, BorderLayout.CENTER);
        // Minimum and preferred sizes are the same, 300 by 100 pixels.
        setMinimumSize(new Dimension(300, 100));
        setPreferredSize(new Dimension(300, 100));
    }

    private void updateDetails(RosterContact selectedUser) {
        // Clearing the panel first stops rows from the previous contact from piling up under the
        // new ones.
        detailsPanel.removeAll();
        int row = 0;
        GridBagBuilder gbb = new GridBagBuilder().setAnchor(GridBagConstraints.LINE_START).setFill(GridBagConstraints.NONE, 1, 0);

        // A linked map keeps insertion order, so the rows appear as Location, Phone (location),
        // Phone (personal). The three keys are distinct constants, so no row overwrites another.
        Map<String, String> labels = Maps.newLinkedHashMap();
        labels.put(LOCATION_LABEL, valueOrDash(getLocation(selectedUser)));
        labels.put(PHONE_LOCATION, valueOrDash(getSessionPhone(selectedUser)));
        labels.put(PHONE_PERSONAL, valueOrDash(getPersonalPhone(selectedUser)));

        for (Map.Entry<String, String> entry : labels.entrySet()) {
            detailsPanel.add(KeyValuePanelFactory.buildKeyValuePanel(entry.getKey(), entry.getValue(), false), gbb.setLocation(0, row++).getConstraints());
        }
    }

    private String getLocation(RosterContact selectedUser) {
        // An offline contact gets null here, which valueOrDash turns into "--", so no stale
        // session location is shown.
        if (PresenceStatus.isOffline(selectedUser.getComputedRosterPresence())) {
            return null;
        }
        return selectedUser.getSessionLocation();
    }

    private String getSessionPhone(RosterContact item) {
        if (PresenceStatus.isOffline(item.getComputedRosterPresence())) {
            return null;
        }
        return item.getSessionPhoneNumber();
    }

    private String getPersonalPhone(RosterContact selectedUser) {
        // The second number is used only when the first is blank. If both are blank, the row shows
        // "--".
        if (StringCheck.isStringBlank(selectedUser.getPhoneNumber1())) {
            return selectedUser.getPhoneNumber2();
        }
        return selectedUser.getPhoneNumber1();
    }

    private void updateTitle(RosterContact selectedUser) {
        TableComparableExtractor extractor = RosterTableStructure.getSpecialtyExtractor();
        // The cast assumes that the specialty extractor yields a String for a roster contact.
        String specialty = (String) extractor.extractComparable(selectedUser);
        // For a display name "Kim" and specialty "Cardiology" the label reads "Kim - Cardiology".
        // A blank specialty leaves just "Kim".
        String specialtySuffix = " - " + specialty;
        String name = ContactInfoPanels.getDisplayName(selectedUser) +
                      (StringCheck.isStringBlank(specialty) ? "" : specialtySuffix);
        nameLabel.setText(name);
    }

    private void updatePresence(RosterContact selectedUser) {
        PresenceStatus status = PresenceStatus.forPresence(selectedUser.getComputedRosterPresence());
        presenceLabel.setIcon(status.getIcon());
        presenceLabel.setText(status.getLabel());
    }

    /**
     * Returns "--" for any value that StringCheck treats as blank, and the value itself otherwise.
     */
    private static String valueOrDash(String str) {
        return (StringCheck.isStringBlank(str)) ? "--" : str;
    }

}
