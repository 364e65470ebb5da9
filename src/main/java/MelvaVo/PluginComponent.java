/*
 * Builds a preference page whose status label reflects actionSource.isAvailable(); the label is
 * set once when the contents are built and again after each Connect click, and at no other time.
 */
package MelvaVo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * The Pro Medicus integration's preference page: whether the Pro Medicus client's RIS answers,
 * and a button that connects to the client again.
 */
public class PluginComponent extends ConfigPanel {

    private final ActionSource actionSource;
    private JLabel statusLabel;

    public PluginComponent(ActionSource actionSource) {
        super("Pro Medicus Integration", actionSource.getContext().getPreferenceRoot());
        this.actionSource = actionSource;
    }

    @Override
    public void buildContents() {
        // statusLabel is created here, so showStatus must not run before buildContents, or it
        // would dereference a null label.
        statusLabel = new JLabel();
        JButton connectButton = new JButton("Connect");
        connectButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // refresh runs before showStatus so that the label reports availability after the
                // reconnect attempt, not before it.
                actionSource.refresh();
                showStatus();
            }
        });
        addLabeledComponent("RIS status:", statusLabel);
        addComponent(connectButton);
        addVerticalGlue();
        showStatus();
    }

    private void showStatus() {
        statusLabel.setText(actionSource.isAvailable() ? "Connected" : "Not connected");
    }
}
