/*
 * List model that holds filter definitions, each wrapped in a FilterListItem, so the user can
 * reorder, add and remove them. The constructor keeps only definitions whose name StringCheck does
 * not report as blank. addElement, moveElement and removeElement each fire a change event over the
 * whole list; moveUp and moveDown go through moveElement. getContent hands back the definitions in
 * their current order.
 */
package com.syrobex.lib.desktoputilities.filtering.options;

import StringUtilities.StringCheck;

import com.syrobex.lib.desktoputilities.filtering.TableFilterDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractListModel;

public class FilterListModel extends AbstractListModel
{

    private List mFilterItems = new ArrayList();

    public FilterListModel(Collection content)
    {
        rebuildContent(content);
    }

    public int getSize()
    {
        return mFilterItems.size();
    }

    public void refresh()
    {
        // Covers every row; on an empty list the range is 0 to -1.
        fireContentsChanged(this, 0, getSize() - 1);
    }

    public List getContent()
    {
        // Returns a new list each call, so changing it does not change the model.
        List l = new ArrayList();

        for (Iterator iter = mFilterItems.iterator(); iter.hasNext();) {
            FilterListItem item = (FilterListItem)iter.next();
            l.add(item.getTableFilterDefinition());
        }

        return l;
    }

    public void sortElements()
    {
        // Orders by display name, ignoring case, so "alpha" comes before "Beta". It fires no
        // change event itself; refresh notifies listeners.
        Collections.sort(mFilterItems, new Comparator()
        {
            @Override
            public int compare(Object o1, Object o2)
            {
                FilterListItem l1 = (FilterListItem)o1;
                FilterListItem l2 = (FilterListItem)o2;

                return l1.getDisplayName().compareToIgnoreCase(l2.getDisplayName());
            }
        });
    }

    public void addElement(TableFilterDefinition definition)
    {
        mFilterItems.add(createFilterListItem(definition));
        refresh();
    }

    public void moveUp(FilterListItem filter)
    {
        // Lookup uses equals, so any item wrapping an equal definition is found; -1 means it is
        // absent and nothing moves.
        int sourceIndex = getIndexOfElement(filter);
        if (sourceIndex < 0) {
            return;
        }
        int destIndex = sourceIndex - 1;
        // The first item cannot move up, so the call does nothing.
        if (destIndex < 0) {
            return;
        }

        moveElement(sourceIndex, destIndex);
    }

    public void moveDown(FilterListItem filter)
    {
        int sourceIndex = getIndexOfElement(filter);
        if (sourceIndex < 0) {
            return;
        }
        int destIndex = sourceIndex + 1;
        // The last item cannot move down, so the call does nothing.
        if (destIndex >= mFilterItems.size()) {
            return;
        }

        moveElement(sourceIndex, destIndex);
    }

    public void moveElement(int from, int to)
    {
        // Remove then insert at the target index; on [A, B, C], from 1 to 0 gives [B, A, C]. An
        // out-of-range index throws IndexOutOfBoundsException.
        FilterListItem item = (FilterListItem)mFilterItems.remove(from);
        mFilterItems.add(to, item);
        refresh();
    }

    public void removeElement(FilterListItem item)
    {
        // Removes the first equal item; if none is found, listeners are still notified.
        mFilterItems.remove(item);
        refresh();
    }

    public FilterListItem getElement(TableFilterDefinition filter)
    {

        for (Iterator iter = mFilterItems.iterator(); iter.hasNext();) {
            FilterListItem item = (FilterListItem)iter.next();
            // Returns the first item whose definition equals the argument, or null if none does.
            if (item.getTableFilterDefinition().equals(filter)) {
                return item;
            }
        }
        return null;
    }

    public Object getElementAt(int index)
    {
        // An out-of-range index returns null instead of throwing.
        if (isIndexValid(index)) {
            return mFilterItems.get(index);
        } else {
            return null;
        }
    }

    public int getIndexOfElement(FilterListItem item)
    {
        int i = 0;
        for (Iterator iter = mFilterItems.iterator(); iter.hasNext();) {
            FilterListItem listItem = (FilterListItem)iter.next();
            if (listItem.equals(item)) {
                return i;
            }
            i++;
        }

        return -1;
    }

    private void rebuildContent(Collection content)
    {
        mFilterItems.clear();
        // Builds into a new list and then swaps it in; skipped definitions never become items.
        List temp = new ArrayList();
        for (Iterator iter = content.iterator(); iter.hasNext();) {
            TableFilterDefinition filter = (TableFilterDefinition)iter.next();
            if (!StringCheck.isStringBlank(filter.getName())) {
                temp.add(createFilterListItem(filter));
            }
        }
        mFilterItems = temp;
    }

    private FilterListItem createFilterListItem(TableFilterDefinition filter)
    {
        return new FilterListItem(filter);
    }

    private boolean isIndexValid(int index)
    {
        return (index >= 0) && (index < mFilterItems.size());
    }
}
