package MelvaVo;

import com.google.common.base.Supplier;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JComponent;

/**
 * Lays the study panels of the thumbnail strip out from left to right, as high as the strip. Each
 * panel is as wide as its header and title bar, plus one square thumbnail a series view; the
 * panels (StudyThumbnailGroup) come from the supplier in the order of the strip's components.
 */
public class ThumbnailStripLayout implements LayoutManager
{
    private final Supplier studyPanels;

    public ThumbnailStripLayout(Supplier studyPanels)
    {
        this.studyPanels = studyPanels;
    }

    public void layoutContainer(Container parent)
    {
        // Holds the AWT tree lock so the component list cannot change during layout.
        synchronized (parent.getTreeLock())
        {
            Insets insets = parent.getInsets();
            // Clamped at zero so a strip smaller than its insets gives no negative heights.
            int height = Math.max(0, parent.getHeight() - insets.top - insets.bottom);
            int x = insets.left;
            Component[] components = parent.getComponents();
            Iterator panels = ((Collection) studyPanels.get()).iterator();
            // Stops at whichever runs out first, components or panels. Components beyond the panel
            // count keep their old bounds.
            for (int i = 0; i < components.length && panels.hasNext(); i++)
            {
                int width = widthOf((StudyThumbnailGroup) panels.next(), height);
                // Panel i sizes component i, so the supplier's order must match the strip's
                // component order.
                components[i].setBounds(x, insets.top, width, height);
                x += width;
            }
        }
    }

    public Dimension preferredLayoutSize(Container parent)
    {
        synchronized (parent.getTreeLock())
        {
            Insets insets = parent.getInsets();
            // The preferred height is the current height, so the strip never asks to grow taller.
            // Only its width follows the panels.
            int height = Math.max(0, parent.getHeight() - insets.top - insets.bottom);
            int width = 0;
            for (Iterator i = ((Collection) studyPanels.get()).iterator(); i.hasNext();)
            {
                width += widthOf((StudyThumbnailGroup) i.next(), height);
            }
            return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
        }
    }

    public Dimension minimumLayoutSize(Container parent)
    {
        // No minimum, so the strip may be squeezed to nothing.
        return new Dimension();
    }

    public void addLayoutComponent(String name, Component component)
    {
    }

    public void removeLayoutComponent(Component component)
    {
    }

    private static int widthOf(StudyThumbnailGroup panel, int height)
    {
        int width = panel.getHeader().getPreferredSize().width;
        JComponent titleBar = panel.getTitleBar();
        if (titleBar != null)
            width += titleBar.getPreferredSize().width;
        // Each series view adds a square as wide as the strip is high. E.g. a 40 header, a 20
        // title bar, 3 items and height 80 give 40 + 20 + 240 = 300.
        return width + panel.getItems().size() * height;
    }
}
