package MelvaVo;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;

/**
 * A check box menu item built from an action, or from a command, label, icon, mnemonic, initial
 * state and listener.
 */
public class AdvancedLayoutMenuItem extends JCheckBoxMenuItem
{
    public AdvancedLayoutMenuItem(Action action)
    {
        super(action);
        // An action made for a tool bar button too names itself in its description only
        if (action.getValue(Action.NAME) == null)
        {
            setText((String) action.getValue(Action.SHORT_DESCRIPTION));
        }
    }

    public AdvancedLayoutMenuItem(String actionCommand, String label, Icon icon, int mnemonic, boolean selected, ActionEventHandler listener)
    {
        // Unlike ActionMenuItem, no action is built here. The item holds its label, icon and state
        // itself.
        super(label, icon, selected);
        setActionCommand(actionCommand);
        setMnemonic(mnemonic);
        // A null listener gives an item that fires no handler.
        if (listener != null)
        {
            addActionListener(listener::handle);
        }
    }
}
