/*
 * Wizard step that shows the current license state and an editable workstation name, first filled
 * from the application hub. On entering the step, the label reads the validation property from the
 * owner's step info. On leaving, the trimmed name is written back there as the workstation name
 * property. getPanelData always returns the same fixed identifier string.
 */
package MelvaVo;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * First step of the licensing assistant: the current license state and the workstation name.
 */
public class StartPanelDescriptor extends WizardPanelModel
{
    public static final String IDENTIFIER = "StartPanelDescriptor";

    private final JLabel stateLabel = new JLabel();
    private final JTextField nameField = new JTextField(ApplicationHub.getInstance().getLicenseWorkstationName(), 20);

    public StartPanelDescriptor()
    {
        JPanel panel = new JPanel(new BorderLayout(10, 10));
        panel.add(stateLabel, BorderLayout.NORTH);
        JPanel namePanel = new JPanel();
        namePanel.add(new JLabel("Workstation Name"));
        namePanel.add(nameField);
        panel.add(namePanel, BorderLayout.CENTER);
        setPanel(panel);
    }

    public Object getPanelData()
    {
        return "InternetConnectionDescriptor";
    }

    public void onEnter()
    {
        stateLabel.setText("<html>" + LicenseWords.TITLE + " state: "
                + getOwner().getStepInfo().getProperty(PreferenceModelProperties.VALIDATION) + "</html>");
    }

    public void onLeave()
    {
        // Trimmed so that spaces typed around the name are not stored with it.
        getOwner().getStepInfo().setProperty(PreferenceModelProperties.WORKSTATION_NAME, nameField.getText().trim());
    }
}
