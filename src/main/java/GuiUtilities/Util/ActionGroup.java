package GuiUtilities.Util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;

/**
 * Actions of which at most one is selected, like the buttons of a ButtonGroup: selecting one
 * (its Action.SELECTED_KEY turning true) deselects the others.
 */
public class ActionGroup
{
    private final List<Action> mActions = new ArrayList<Action>();

    private final PropertyChangeListener mSelectionListener = new PropertyChangeListener()
    {
        public void propertyChange(PropertyChangeEvent event)
        {
            // Only a change to selected true is acted on; deselecting an action leaves the others
            // alone, so the group can end up with none selected.
            if (Action.SELECTED_KEY.equals(event.getPropertyName()) && Boolean.TRUE.equals(event.getNewValue()))
            {
                for (Action action : mActions)
                {
                    if (action != event.getSource() && Boolean.TRUE.equals(action.getValue(Action.SELECTED_KEY)))
                    {
                        // This fires the listener again, but with false, so the loop does not
                        // recurse.
                        action.putValue(Action.SELECTED_KEY, Boolean.FALSE);
                    }
                }
            }
        }
    };

    public void add(Action action)
    {
        mActions.add(action);
        action.addPropertyChangeListener(mSelectionListener);
    }

    /** @return The actions in the order they were added. */
    public List<Action> getActions()
    {
        return Collections.unmodifiableList(mActions);
    }
}
