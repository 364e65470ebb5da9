/*
 * Lays components out without keeping any state, reading the container's components afresh on each
 * call. Only visible components count toward the preferred and minimum sizes. layoutContainer
 * gives every component, visible or not, the same bounds: the container minus its insets.
 */
package GuiUtilities.Layouts;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays all components of a container over each other, each filling the container's inner area.
 * The first component added is painted on top. The preferred size is the largest of theirs.
 */
public class OverlapLayout implements LayoutManager
{
    /**
     * Nothing is recorded per component, so adding and removing need no work.
     */
    public void addLayoutComponent(String name, Component comp)
    {
    }

    public void removeLayoutComponent(Component comp)
    {
    }

    public Dimension preferredLayoutSize(Container parent)
    {
        return size(parent, false);
    }

    public Dimension minimumLayoutSize(Container parent)
    {
        return size(parent, true);
    }

    private Dimension size(Container parent, boolean minimum)
    {
        int width = 0;
        int height = 0;
        for (Component c : parent.getComponents())
        {
            if (c.isVisible())
            {
                Dimension d = minimum ? c.getMinimumSize() : c.getPreferredSize();
                width = Math.max(width, d.width);
                height = Math.max(height, d.height);
            }
        }
        Insets insets = parent.getInsets();
        return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
    }

    public void layoutContainer(Container parent)
    {
        Insets insets = parent.getInsets();
        // A container smaller than its insets gives a negative width or height here, and that
        // value is passed to every component.
        int width = parent.getWidth() - insets.left - insets.right;
        int height = parent.getHeight() - insets.top - insets.bottom;
        for (Component c : parent.getComponents())
        {
            c.setBounds(insets.left, insets.top, width, height);
        }
    }
}
