package MelvaVo;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Listener that updates the profile panel controls when the selection in the profile list
 * changes.
 */
public class ProfileSelectionListener
implements ListSelectionListener
{
    private final CategoryPanel owner;

    public ProfileSelectionListener(CategoryPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public void valueChanged(ListSelectionEvent event)
    {
        // Skips intermediate events while the selection is still changing, so the panel updates
        // once per final selection.
        if (event.getValueIsAdjusting())
        {
            return;
        }
        owner.updateSelection(owner.getSelectedIdentifier());
    }
}
