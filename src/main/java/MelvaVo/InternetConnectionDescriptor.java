/*
 * Wizard step with three mutually exclusive radio buttons, the E-STORE choice selected at start.
 * The selection picks which panel identifier getPanelData returns, getExtraData always gives the
 * start panel's identifier, and onLeave stores the matching connection type in the owner's step
 * info. Each click asks the owner to refresh its buttons, so they follow the current choice.
 */
package MelvaVo;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Licensing assistant step choosing how the license file is obtained: from the E-STORE (FIRST),
 * from a file at hand (SECOND), or without internet access (THIRD).
 */
public class InternetConnectionDescriptor extends WizardPanelModel
{
    private final JRadioButton estoreButton = new JRadioButton("Obtain the " + LicenseWords.NOUN + " from the E-STORE", true);
    private final JRadioButton fileButton = new JRadioButton("Import a " + LicenseWords.NOUN + " file");
    private final JRadioButton offlineButton = new JRadioButton("This workstation has no internet access");

    public InternetConnectionDescriptor()
    {
        JPanel panel = new JPanel(new GridLayout(3, 1));
        ButtonGroup group = new ButtonGroup();
        // The ButtonGroup keeps only one button selected, and each button gets the same refresh
        // listener, so any change of choice updates the owner's buttons.
        for (JRadioButton button : new JRadioButton[] { estoreButton, fileButton, offlineButton }) {
            group.add(button);
            panel.add(button);
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    getOwner().refreshButtons();
                }
            });
        }
        setPanel(panel);
    }

    public Object getPanelData()
    {
        // Tested in the same order as onLeave: E-STORE first, then file import, with the
        // no-internet panel as the fallback when neither of those is selected.
        if (estoreButton.isSelected()) {
            return "EStoreConnectionDescriptor";
        }
        return fileButton.isSelected() ? ManualImportPanelDescriptor.IDENTIFIER : "NoInternetAccessPanelDescriptor";
    }

    public Object getExtraData()
    {
        return StartPanelDescriptor.IDENTIFIER;
    }

    public void onLeave()
    {
        // Records the same three-way choice as getPanelData under INTERNET_CONNECTION_TYPE, where
        // later steps can read it from the owner's step info.
        getOwner().getStepInfo().setProperty(PreferenceModelProperties.INTERNET_CONNECTION_TYPE,
                estoreButton.isSelected() ? PreferenceModelProperties.FIRST_CONNECTION_TYPE
                : fileButton.isSelected() ? PreferenceModelProperties.SECOND_CONNECTION_TYPE
                : PreferenceModelProperties.THIRD_CONNECTION_TYPE);
    }
}
