package com.syrobex.lib.desktoputilities.util;

import com.syrobex.lib.desktoputilities.table.PriorityHighlighter;
import com.syrobex.lib.guiutilities.color.ColorProvider;
import com.syrobex.lib.guiutilities.color.HighlightColor;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Colours the site's priorities: one highlighter per priority for a table's priority column, and
 * the colour of a single priority for the other views.
 */
public class PriorityColorStrategy {

    private final Collection mPriorityKeys;
    private final DefaultPriorityHighlightColorProvider mColorProvider;

    public PriorityColorStrategy(Collection priorityKeys, DefaultPriorityHighlightColorProvider colorProvider) {
        // Kept as given. getListOfPriorities sorts a copy, so this collection is never reordered
        // here.
        mPriorityKeys = priorityKeys;
        mColorProvider = colorProvider;
    }

    public HighlightColor getPriorityColor(WorklistPropertyKey priority) {
        return mColorProvider.getHighlightColor(priority);
    }

    /**
     * @return the site's priorities, highest first
     */
    public List getListOfPriorities() {
        List priorities = new ArrayList(mPriorityKeys);
        // The natural order of WorklistPropertyKey puts the lowest ordering number, that is the
        // highest priority, first.
        Collections.sort(priorities);
        return priorities;
    }

    /**
     * The colours are read again on each updateColors, so they follow a change of theme.
     */
    public Collection createHighlighters(int priorityColumn) {
        List highlighters = new ArrayList();
        // One highlighter per configured priority, in the collection's own order.
        for (Iterator it = mPriorityKeys.iterator(); it.hasNext();) {
            final WorklistPropertyKey priority = (WorklistPropertyKey) it.next();
            highlighters.add(new PriorityHighlighter(priorityColumn, priority, new ColorProvider() {
                // getPriorityColor never gives null, so these calls need no check.
                public Color getColor() {
                    return getPriorityColor(priority).getForegroundColor();
                }
            }, new ColorProvider() {
                public Color getColor() {
                    return getPriorityColor(priority).getBackgroundColor();
                }
            }));
        }
        return highlighters;
    }
}
