/*
 * Preference page that edits three flags of a NotificationPreferences object: popup, flashing and
 * sound. Two radio buttons under the open-chat check box choose between popup (front) and flashing
 * (minimized). buildContents loads the current values and applyChanges writes them back. The
 * widget fields are null until buildContents has run, so setDependentOptionsEnabled and
 * applyChanges need it to run first.
 */
package MelvaVo;

import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

public class MessagingPreferencePanel extends ConfigPanel {

    private final NotificationPreferences settings;

    private JCheckBox openChatCheckBox;
    private JRadioButton frontRadio;
    private JRadioButton minimizedRadio;
    private JCheckBox soundCheckBox;

    public MessagingPreferencePanel( NotificationPreferences settings, PreferenceNodeInterface preferencesRoot ) {
        super("Messaging", preferencesRoot);
        this.settings = settings;
    }

    @Override
    public void buildContents() {
        JLabel notificationsLabel = new JLabel("Notifications");

        JPanel contents = new JPanel();
        contents.setBorder(new EmptyBorder(15, 10, 0, 0));
        contents.setLayout(new BoxLayout(contents, BoxLayout.PAGE_AXIS));

        openChatCheckBox = new JCheckBox("Open chat dialog");
        minimizedRadio = new JRadioButton("Minimized");
        frontRadio = new JRadioButton("In front of MelvaVo");
        soundCheckBox = new JCheckBox("Sound");

        this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        add(notificationsLabel);
        contents.add(openChatCheckBox);

        JPanel radioContents = new JPanel();
        radioContents.setBorder(new EmptyBorder(5, 20, 5, 0));
        radioContents.setLayout(new BoxLayout(radioContents, BoxLayout.PAGE_AXIS));

        // Keeps both radios' enabled state in step with the check box as the user toggles it.
        openChatCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                boolean enabled = ((AbstractButton) ae.getSource()).getModel().isSelected();
                setDependentOptionsEnabled(enabled);
            }
       });

        ButtonGroup showGroup = new ButtonGroup();
        showGroup.add(minimizedRadio);
        showGroup.add(frontRadio);

        radioContents.add(minimizedRadio);
        radioContents.add(frontRadio);

        contents.add(radioContents);
        contents.add(soundCheckBox);
        add(contents);

        // The check box is shown selected when either the popup or the flashing flag is on.
        boolean notificationsEnabled = (this.settings.isPopupNotificationEnabled() ||
                this.settings.isFlashingNotificationEnabled());

        openChatCheckBox.setSelected(notificationsEnabled);
        // Runs before the radios are loaded, so an enabled state first selects front, and the next
        // two lines may overwrite that. With both flags on, minimized is set last and the button
        // group leaves only it selected. With both off, the radios end up disabled with neither
        // selected, and checking the box later selects front through the listener.
        setDependentOptionsEnabled(notificationsEnabled);

        frontRadio.setSelected(this.settings.isPopupNotificationEnabled());
        minimizedRadio.setSelected(this.settings.isFlashingNotificationEnabled());

        if (!frontRadio.isSelected() && !minimizedRadio.isSelected()) {
            frontRadio.setSelected(this.settings.isPopupNotificationEnabled());
        }
        soundCheckBox.setSelected(this.settings.isSoundNotificationEnabled());

        addVerticalGlue();
    }

    /**
     * When enabling with no radio selected, defaults the choice to front so applyChanges never
     * sees the check box on with neither option chosen.
     */
    public void setDependentOptionsEnabled(boolean enabled) {
        frontRadio.setEnabled(enabled);
        minimizedRadio.setEnabled(enabled);

        if (enabled && !frontRadio.isSelected() && !minimizedRadio.isSelected()) {
            frontRadio.setSelected(true);
        }
    }

    /**
     * Each display flag requires the check box plus its radio. For example, box on with minimized
     * gives popup false and flashing true; box off clears both whatever the radio shows.
     */
    @Override
    public void applyChanges() {
        this.settings.setSoundNotificationEnabled(soundCheckBox.isSelected());
        this.settings.setPopupNotificationEnabled(openChatCheckBox.isSelected() && frontRadio.isSelected());
        this.settings.setFlashingNotificationEnabled(openChatCheckBox.isSelected() && minimizedRadio.isSelected());
    }
}
