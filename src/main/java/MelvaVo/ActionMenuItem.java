package MelvaVo;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;

/**
 * A menu item built from an action, or from a command, label, icon, mnemonic and the handler of its action events. The
 * hotkey's label, when it has one, shows as the item's tool tip; the key itself is handled by the
 * keyboard shortcut handler.
 */
public class ActionMenuItem extends JMenuItem
{
    /**
     * The item takes its properties from the action, so the text set below is set on the item only
     * and the action's name stays null.
     */
    public ActionMenuItem(Action action)
    {
        super(action);
        // An action made for a tool bar button too names itself in its description only
        if (action.getValue(Action.NAME) == null)
        {
            setText((String) action.getValue(Action.SHORT_DESCRIPTION));
        }
    }

    public ActionMenuItem(String actionCommand, String label, Icon icon, int mnemonic, ActionEventHandler listener)
    {
        this(actionCommand, Hotkey.NONE, label, icon, mnemonic, listener);
    }

    public ActionMenuItem(String actionCommand, Hotkey hotkey, String label, Icon icon, int mnemonic, ActionEventHandler listener)
    {
        // The icon is put on the action after it is built, and the hotkey is not passed into the
        // action at all.
        super(ActionBuilder.createAction(actionCommand, null, label, null, null, null, mnemonic, null, null, listener));
        // The icon as given, in the menu and as the large icon that a tool bar resizes
        getAction().putValue(Action.SMALL_ICON, icon);
        getAction().putValue(Action.LARGE_ICON_KEY, icon);
        // A null hotkey, or one with an empty label, leaves the item without a tool tip.
        // Hotkey.NONE from the shorter constructor goes through the same check.
        if (hotkey != null && hotkey.getLabel().length() > 0)
        {
            setToolTipText(hotkey.getLabel());
        }
    }
}
