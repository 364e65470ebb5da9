package MelvaVo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JRadioButtonMenuItem;

/**
 * A radio-button menu item for one view link mode, built from an action, or from a command,
 * hotkey label, label, icon, initial selection and the handler it calls. The hotkey label, when
 * there is one, shows as the item's tool tip.
 */
public class LinkModeMenuItem extends JRadioButtonMenuItem
{
    public LinkModeMenuItem(Action action)
    {
        super(action);
    }

    public LinkModeMenuItem(String actionCommand, String hotkeyLabel, String label, Icon icon, boolean selected, final ActionEventHandler handler)
    {
        super(label, icon, selected);
        setActionCommand(actionCommand);
        // A null or empty hotkey label leaves the item with no tool tip.
        if (hotkeyLabel != null && hotkeyLabel.length() > 0)
        {
            setToolTipText(hotkeyLabel);
        }
        // Every action event of the item goes to the handler; a null handler fails only when the
        // item is activated, not here.
        addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                handler.handle(event);
            }
        });
    }
}
