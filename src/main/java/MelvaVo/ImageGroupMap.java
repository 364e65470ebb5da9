/*
 * Holds a fixed item list plus an insertion-ordered map whose keys are filters and whose values
 * are the nested lists for those filters.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ImageGroupMap implements FilterableList
{
    public ImageGroupMap(Collection items, Map itemMap)
    {
        this.items = CollectionUtilities.finalList(items);
        this.itemMap = CollectionUtilities.finalLinkedHashMap(itemMap);
    }

    @Override
    public List getEntries()
    {
        return CollectionUtilities.finalList(itemMap.keySet());
    }

    @Override
    public FilterableList withFilter(Labeled filter)
    {
        // Gives null for a filter that is not a key, and the cast fails if the stored value is not
        // a FilterableList.
        return (FilterableList)itemMap.get(filter);
    }

    @Override
    public List getFilteredEntries()
    {
        return items;
    }

    private final List items;
    private final Map itemMap;
}
