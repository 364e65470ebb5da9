/*
 * Puts a fixed set of Swing actions in a combo box: a custom renderer draws each as its name,
 * optional small icon and enabled look, and the box's action listener runs whichever action gets
 * selected.
 */
package GuiUtilities.Util;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * A combo box of actions, shown by their names; choosing one performs it.
 */
public class ActionComboBox
{
    private final JComboBox mComboBox;

    /**
     * @param showIcons show each action's small icon beside its name
     */
    public ActionComboBox(final boolean showIcons, Action... actions)
    {
        mComboBox = new JComboBox(actions);
        mComboBox.setRenderer(new DefaultListCellRenderer()
        {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
            {
                JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof Action)
                {
                    Action action = (Action) value;
                    label.setText((String) action.getValue(Action.NAME));
                    label.setIcon(showIcons ? (Icon) action.getValue(Action.SMALL_ICON) : null);
                    // Disabled actions are drawn greyed but can still be chosen; the listener
                    // below then ignores them.
                    label.setEnabled(action.isEnabled());
                }
                return label;
            }
        });
        mComboBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // A null selection, as in an empty box, or a disabled action does nothing.
                Action action = (Action) mComboBox.getSelectedItem();
                if (action != null && action.isEnabled())
                {
                    // The action sees the combo box as the event source and its own name as the
                    // command string.
                    action.actionPerformed(new ActionEvent(mComboBox, ActionEvent.ACTION_PERFORMED, (String) action.getValue(Action.NAME)));
                }
            }
        });
    }

    public JComboBox getComponent()
    {
        return mComboBox;
    }
}
