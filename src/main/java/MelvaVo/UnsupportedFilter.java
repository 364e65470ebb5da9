/*
 * Item that always reports itself active but cannot compute state: computeState passes to
 * applyEntry, and applyEntry always throws UnsupportedOperationException.
 */
package MelvaVo;

import java.util.Set;

public class UnsupportedFilter extends StatefulItem
{
    public UnsupportedFilter(final LayoutStepEntry entry)
    {
        super(entry);
    }

    public LayoutStepEntry applyEntry(final LayoutStepEntry entry, final Set items)
    {
        throw new UnsupportedOperationException();
    }

    public boolean isActive()
    {
        return true;
    }

    public KeyedSet computeState(final KeyedSet keyedSet, final Set items)
    {
        return applyEntry((LayoutStepEntry)keyedSet, items);
    }
}
