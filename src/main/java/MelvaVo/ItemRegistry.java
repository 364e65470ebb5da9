package MelvaVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The selectable items a step panel shows, in the order they were added.
 */
public class ItemRegistry
{
    private final List<SelectableItem> items = new ArrayList<SelectableItem>();

    public void addItem(SelectableItem item)
    {
        items.add(item);
    }

    public void removeItem(SelectableItem item)
    {
        // Removes only the first equal item, so an item that was added twice stays once.
        items.remove(item);
    }

    public void clearItems()
    {
        items.clear();
    }

    public List<SelectableItem> getItems()
    {
        // A read-only view: later adds and removes show through it.
        return Collections.unmodifiableList(items);
    }

    /**
     * The first active item, or null when none is active.
     */
    public SelectableItem findFirstActive()
    {
        for (SelectableItem item : items)
        {
            if (item.isActive())
            {
                return item;
            }
        }
        return null;
    }
}
