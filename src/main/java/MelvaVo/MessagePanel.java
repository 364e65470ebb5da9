package MelvaVo;

import javax.swing.JLabel;

/**
 * A message row of a configuration panel: added to the panel empty, it shows the last message
 * given to it.
 */
public class MessagePanel {
    /**
     * A space instead of empty text keeps the row's height before the first message.
     */
    private final JLabel label = new JLabel(" ");

    public MessagePanel(ConfigPanel owner) {
        owner.addComponent(label);
    }

    public void showMessage(String message) {
        label.setText(message);
    }
}
