/*
 * Stores a tab title and notifies registered listeners, in order of registration, whenever the
 * title changes or a subclass calls fireModelChanged.
 */
package com.syrobex.lib.guiutilities.tab;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DefaultTabHeaderModel implements TabHeaderModel
{
    private final List mListeners = new ArrayList();
    private String mTitle = "";

    public DefaultTabHeaderModel(final String title)
    {
        mTitle = title;
    }

    @Override
    public void addModelListener(final TabHeaderModelListener listener)
    {
        mListeners.add(listener);
    }

    public void setTitle(final String title)
    {
        // title must not be null, and an equal title fires no change.
        if (title.equals(mTitle))
        {
            return;
        }

        mTitle = title;
        fireModelChanged();
    }

    public String getTitle()
    {
        return mTitle;
    }

    public void fireModelChanged()
    {
        // The loop body is empty; each step's update expression calls modelChanged on the next
        // listener. A listener added during this loop makes the ArrayList iterator fail.
        for (Iterator i = mListeners.iterator(); i.hasNext(); ((TabHeaderModelListener) i.next()).modelChanged())
        {
            ;
        }

    }
}
