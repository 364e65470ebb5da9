package GuiUtilities.Util;

import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

/**
 * A button group that hands out its buttons and can be emptied.
 */
public class EnhancedButtonGroup extends ButtonGroup
{
    /** @return The buttons in the order they were added. */
    public List<AbstractButton> getButtons()
    {
        // buttons is ButtonGroup's own list. The view shows later adds and removes, but it cannot
        // be changed through.
        return Collections.unmodifiableList(buttons);
    }

    /** Removes every button from the group. */
    public void removeAll()
    {
        // Copies to an array first, because remove() changes the list being looped over.
        for (AbstractButton button : getButtons().toArray(new AbstractButton[0]))
        {
            remove(button);
        }
    }

    /**
     * ButtonGroup ignores a false value here, so this cannot clear the selection; clearSelection
     * does that.
     */
    public void setSelected(AbstractButton button, boolean selected)
    {
        setSelected(button.getModel(), selected);
    }
}
