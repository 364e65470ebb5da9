/*
 * Swing panel that fills its center with a fixed warning label, shown with the warning icon,
 * reporting that no matching patients were obtained.
 */
package MelvaVo;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class NoPatientsPanel extends JPanel {
    private static final String noPatientsMessage = "An error has occurred. No matching patients were obtained.";

    public NoPatientsPanel() {
        setLayout(new BorderLayout());
        addErrorLabel();
    }

    private void addErrorLabel() {
        JLabel label = new JLabel(noPatientsMessage);
        label.setIcon(IconLoader.getIcon("warning.png"));
        add(label, BorderLayout.CENTER);
    }
}
