/*
 * Scroll pane that paints an optional text message centred over its normal content. The message is
 * drawn after the content, so the text lies on top.
 */
package MelvaVo;

import GuiUtilities.Util.GuiUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JScrollPane;

/**
 * A scroll pane that can show a message centered over its content.
 */
public class MessageScrollPane extends JScrollPane {

    private String message;

    public MessageScrollPane() {
        super();
    }

    public MessageScrollPane(Component view) {
        super(view);
    }

    public void setMessage(String newMessage) {
        this.message = newMessage;
        // Repaint so that a changed or cleared message shows immediately.
        this.repaint();
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        // A null or empty message draws nothing, which is how the message is cleared.
        if (message != null && !message.isEmpty()) {
            // Italic, in the foreground color at half opacity
            GuiUtilities.drawCenteredText(
                    message,
                    getFont().deriveFont(Font.ITALIC),
                    new Color(
                            getForeground().getRed(),
                            getForeground().getGreen(),
                            getForeground().getBlue(),
                            128),
                    getWidth(),
                    getHeight(),
                    g);
        }
    }
}
