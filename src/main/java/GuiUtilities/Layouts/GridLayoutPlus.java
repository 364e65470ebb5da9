/*
 * Keeps GridLayout's row and column counts and gaps, but sizes each column to its widest component
 * and each row to its highest. Components fill the grid row by row, so component i sits in column
 * i % cols and row i / cols. cellSizes measures those widths and heights from preferred or minimum
 * sizes. size adds the insets and gaps to give the layout sizes, and layoutContainer places each
 * component after the summed widths and heights of the cells before it.
 */
package GuiUtilities.Layouts;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;

/**
 * A GridLayout whose columns are each as wide as their widest component and whose rows are each
 * as high as their highest one, instead of all cells being the same size.
 */
public class GridLayoutPlus extends GridLayout
{
    public GridLayoutPlus(int rows, int cols)
    {
        super(rows, cols);
    }

    public GridLayoutPlus(int rows, int cols, int hgap, int vgap)
    {
        super(rows, cols, hgap, vgap);
    }

    private int columnCount(Container parent)
    {
        int count = parent.getComponentCount();
        // With a fixed row count, the column count follows from it, rounded up: 7 components in 3
        // rows give (7 + 2) / 3 = 3 columns. Otherwise the set column count is used, and 0 becomes
        // 1.
        return getRows() > 0 ? Math.max(1, (count + getRows() - 1) / getRows()) : Math.max(1, getColumns());
    }

    private int[][] cellSizes(Container parent, boolean minimum)
    {
        int cols = columnCount(parent);
        int count = parent.getComponentCount();
        // Rows are also rounded up, so 7 components in 3 columns give 3 rows, the last holding one
        // component. An empty container still gets one row and one column, both of size 0.
        int rows = Math.max(1, (count + cols - 1) / cols);
        int[] widths = new int[cols];
        int[] heights = new int[rows];
        for (int i = 0; i < count; i++)
        {
            Component c = parent.getComponent(i);
            Dimension d = minimum ? c.getMinimumSize() : c.getPreferredSize();
            widths[i % cols] = Math.max(widths[i % cols], d.width);
            heights[i / cols] = Math.max(heights[i / cols], d.height);
        }
        return new int[][] { widths, heights };
    }

    private Dimension size(Container parent, boolean minimum)
    {
        int[][] sizes = cellSizes(parent, minimum);
        Insets insets = parent.getInsets();
        // n columns have n - 1 gaps between them; the same holds for rows below.
        int width = insets.left + insets.right + getHgap() * (sizes[0].length - 1);
        int height = insets.top + insets.bottom + getVgap() * (sizes[1].length - 1);
        for (int w : sizes[0])
        {
            width += w;
        }
        for (int h : sizes[1])
        {
            height += h;
        }
        return new Dimension(width, height);
    }

    @Override
    public Dimension preferredLayoutSize(Container parent)
    {
        return size(parent, false);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent)
    {
        return size(parent, true);
    }

    @Override
    public void layoutContainer(Container parent)
    {
        int[][] sizes = cellSizes(parent, false);
        int cols = sizes[0].length;
        Insets insets = parent.getInsets();
        for (int i = 0; i < parent.getComponentCount(); i++)
        {
            int x = insets.left;
            for (int col = 0; col < i % cols; col++)
            {
                x += sizes[0][col] + getHgap();
            }
            int y = insets.top;
            for (int row = 0; row < i / cols; row++)
            {
                y += sizes[1][row] + getVgap();
            }
            // Each component fills its whole cell. The parent's actual size is never read, so a
            // larger parent leaves space at the right and bottom.
            parent.getComponent(i).setBounds(x, y, sizes[0][i % cols], sizes[1][i / cols]);
        }
    }
}
