/*
 * Builds a wizard step where the user types, or browses to, a license file path and imports it.
 * The result message of the import is shown below the field. On Import, the trimmed path is
 * written into the owner's step info before the import call reads that same step info. The step
 * returns a finish marker as its panel data and a fixed descriptor name as its extra data.
 */
package MelvaVo;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Licensing assistant step importing a license file chosen by the user.
 */
public class ManualImportPanelDescriptor extends WizardPanelModel
{
    public static final String IDENTIFIER = "ManualImportPanelDescriptor";

    private final JTextField pathField = new JTextField(30);
    /**
     * Starts as a single space rather than empty, so the label keeps a line's height before the
     * first message is shown.
     */
    private final JLabel messageLabel = new JLabel(" ");

    public ManualImportPanelDescriptor()
    {
        JPanel panel = new JPanel(new BorderLayout(10, 10));
        JPanel filePanel = new JPanel();
        JButton browseButton = new JButton("Browse...");
        JButton importButton = new JButton("Import");
        filePanel.add(pathField);
        filePanel.add(browseButton);
        filePanel.add(importButton);
        panel.add(new JLabel(LicenseWords.TITLE + " file:"), BorderLayout.NORTH);
        panel.add(filePanel, BorderLayout.CENTER);
        panel.add(messageLabel, BorderLayout.SOUTH);
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new JFileChooser();
                // Only an approved choice overwrites the field; cancelling leaves the path the
                // user typed as it was.
                if (chooser.showOpenDialog(getPanel()) == JFileChooser.APPROVE_OPTION) {
                    pathField.setText(chooser.getSelectedFile().getAbsolutePath());
                }
            }
        });
        importButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String path = pathField.getText().trim();
                // A blank or whitespace-only path is stored as null, not as an empty string. It
                // must be set before the import call, which reads the path from this same step
                // info.
                getOwner().getStepInfo().setProperty(PreferenceModelProperties.FILE_PATH, path.length() == 0 ? null : path);
                messageLabel.setText(LicenseManager.importLicenseFile(getOwner().getStepInfo()));
            }
        });
        setPanel(panel);
    }

    public Object getPanelData()
    {
        return FINISH_MARKER;
    }

    public Object getExtraData()
    {
        return "InternetConnectionDescriptor";
    }
}
