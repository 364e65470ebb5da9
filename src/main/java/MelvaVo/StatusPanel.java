/*
 * Shows one status line in a Swing panel: plain text in the default label color, information in
 * yellow and errors in red. Callers place the component from getComponent and drive the text and
 * visibility through this wrapper.
 */
package MelvaVo;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class StatusPanel {
    private final StatusPanel.MessageArea panel = new StatusPanel.MessageArea();

    public JComponent getComponent() {
        return panel;
    }

    public void clearMessage() {
        panel.showText("");
    }

    public void showInfo(String message) {
        panel.showText(message, Color.YELLOW);
    }

    public void showError(String message) {
        panel.showText(message, Color.RED);
    }

    public void setPanelVisible(boolean visible) {
        panel.setPanelVisible(visible);
    }

    private class MessageArea extends JPanel {
        private final JLabel label = new JLabel();

        {
            addLabel();
        }

        public void showText(String message) {
            // A fresh JLabel supplies the default foreground, which undoes an earlier yellow or
            // red.
            showText(message, new JLabel().getForeground());
        }

        public void showText(String message, Color color) {
            label.setForeground(color);
            label.setText(message);
        }

        public void setPanelVisible(boolean visible) {
            setVisible(visible);
        }

        private void addLabel() {
            this.add(label);
        }
    }
}
