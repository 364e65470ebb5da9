/*
 * Shows an HTML message in a read-only, transparent, non-focusable text pane. Setting or clearing
 * the text runs every registered ScrollAction, and setting the same message again does nothing.
 */
package MelvaVo;

import com.google.common.base.Preconditions;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextPane;

public class Session
{
    private final JTextPane textPane = new JTextPane();
    private final List listeners = new ArrayList();
    private String message;

    public Session()
    {
        textPane.addHyperlinkListener(new HyperlinkColorizer(Color.WHITE, Color.WHITE));
        textPane.setContentType("text/html");
        textPane.setEditable(false);
        textPane.setOpaque(false);
        textPane.setFocusable(false);
        // Starts cleared, so isCleared is true until setMessage is called.
        clearMessage();
    }

    public JComponent getComponent()
    {
        return textPane;
    }

    public void setMessage(String message)
    {
        // Null is rejected here; clearing goes through clearMessage() instead.
        Preconditions.checkNotNull(message, "You probably meant to use clearMessage()");
        if (message.equals(this.message))
        {
            return;
        }
        this.message = message;
        applyText(message);
    }

    public void clearMessage()
    {
        message = null;
        applyText(null);
    }

    public void addListener(ScrollAction listener)
    {
        listeners.add(listener);
    }

    public boolean isCleared()
    {
        return message == null;
    }

    private void applyText(String text)
    {
        textPane.setText(text);
        // While the listeners run, the pane is hidden if the text is null; afterwards it is always
        // shown again.
        textPane.setVisible(text != null);
        // Iterating over a copy lets a listener add listeners without disturbing the loop; any
        // added listeners run from the next change on.
        for (Iterator iterator = new ArrayList(listeners).iterator(); iterator.hasNext();)
        {
            ScrollAction action = (ScrollAction) iterator.next();
            action.run();
        }
        textPane.setVisible(true);
    }
}
