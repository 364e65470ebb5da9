/*
 * Sizes the container to the widest and tallest child preferred sizes, taken separately, so the
 * two can come from different children; the container's insets are not added.
 */
package MelvaVo;

import Viewer.Layout.Grid;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

public class PreferredSizeGridLayout extends GridElementLayout
{
    public PreferredSizeGridLayout(Grid grid)
    {
        super(grid);
    }
    
    @Override
    public Dimension preferredLayoutSize(Container parent)
    {
        int w = 0;
        int h = 0;
        Component[] kids = parent.getComponents();
        for (int i = 0; i < kids.length; i++) {
            w = Math.max(w, kids[i].getPreferredSize().width);
            h = Math.max(h, kids[i].getPreferredSize().height);
        }
        // With no children the loop never runs, so the size is 0 by 0.
        return new Dimension(w, h);
    }
}
