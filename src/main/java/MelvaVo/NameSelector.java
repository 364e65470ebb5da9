/*
 * Builds a panel with a strip of recipient buttons above a word-wrapping message area, and reports
 * both kinds of change to one optional value listener. The buttons map is the record of who is
 * selected. select adds a button only for a recipient not yet in the map, and deselect removes it.
 * Pressing a button only notifies the listener. The button disappears only when deselect is then
 * called, so the listener is expected to call it.
 */
package MelvaVo;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The recipients and the text of a message: each selected recipient shows as a button in its
 * colour (pressing it hands the recipient to the value listener to be removed), and every change
 * of the text is handed to the value listener as the message.
 */
public class NameSelector
{
    private final JPanel panel = new JPanel(new BorderLayout(0, 5));
    private final JPanel recipientPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    private final JTextArea messageArea = new JTextArea(5, 40);
    /**
     * Keyed by recipient, so a selection is matched through ColoredLabel's equals and hashCode.
     */
    private final Map buttons = new HashMap();
    /**
     * Stays null until setValueListener is called, so every callback checks it first.
     */
    private ValueListener valueListener;

    public NameSelector()
    {
        messageArea.setLineWrap(true);
        messageArea.setWrapStyleWord(true);
        // Insertions, removals and attribute changes all report the same thing: the area's whole
        // current text.
        messageArea.getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent event)
            {
                messageChanged();
            }

            public void removeUpdate(DocumentEvent event)
            {
                messageChanged();
            }

            public void changedUpdate(DocumentEvent event)
            {
                messageChanged();
            }
        });
        // The recipient strip scrolls on its own, so many buttons cannot push the message area out
        // of view.
        panel.add(new JScrollPane(recipientPanel), BorderLayout.NORTH);
        panel.add(new JScrollPane(messageArea), BorderLayout.CENTER);
    }

    public void setValueListener(ValueListener valueListener)
    {
        this.valueListener = valueListener;
    }

    public JComponent getComponent()
    {
        return panel;
    }

    public void select(final ColoredLabel recipient)
    {
        // Selecting a recipient twice does nothing, so each recipient has at most one button.
        if (buttons.containsKey(recipient))
        {
            return;
        }
        JButton button = new JButton(recipient.getLabel());
        button.setForeground(recipient.getColor());
        button.setToolTipText(recipient.getTooltip());
        // The press leaves the button in place; removing it is left to whoever handles the
        // listener callback.
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                if (valueListener != null)
                {
                    valueListener.onObject(recipient);
                }
            }
        });
        buttons.put(recipient, button);
        recipientPanel.add(button);
        // The panel is revalidated so the flow layout re-lays the strip, then repainted so the
        // change shows.
        panel.revalidate();
        recipientPanel.repaint();
    }

    public void deselect(ColoredLabel recipient)
    {
        // remove returns null for a recipient that was never selected, so deselecting it is a
        // no-op.
        JButton button = (JButton) buttons.remove(recipient);
        if (button != null)
        {
            recipientPanel.remove(button);
            panel.revalidate();
            recipientPanel.repaint();
        }
    }

    private void messageChanged()
    {
        if (valueListener != null)
        {
            valueListener.onName(messageArea.getText());
        }
    }
}
