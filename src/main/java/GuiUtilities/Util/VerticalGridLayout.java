package GuiUtilities.Util;

import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Insets;

//-----------------------------------------------------------------------------
/**
 * A variant of GridLayout that reorders components in a column-major order instead of
 * row-major order. In other words, this layout manager lays out components in the
 * order they were added to the Container starting from the top most left-most row.
 * This class will overflow to the right in order to accommodate the rows specified by
 * this class.
 *
 * @see GridLayout
 */
//-----------------------------------------------------------------------------
public class VerticalGridLayout extends GridLayout
{
    //-------------------------------------------------------------------------
    /**
     * Sole constructor.
     * @param   rows The number of rows to use for the layout.
     * @param   columns The number of columns to use for the layout.
     */
    //-------------------------------------------------------------------------
    public VerticalGridLayout(int rows, int columns)
    {
        super(rows, columns);
    }


    //-------------------------------------------------------------------------
    /*
     * @see GridLayout#layoutContainer(java.awt.Container)
     */
    //-------------------------------------------------------------------------
    public void layoutContainer(Container parent)
    {
        // Holding the tree lock keeps the component list unchanged while bounds are assigned.
        synchronized (parent.getTreeLock())
        {

            Insets insets = parent.getInsets();
            int ncomponents = parent.getComponentCount();
            int nrows = getRows();
            int ncols = getColumns();

            if (ncomponents == 0)
            {
                return;
            }
            if (nrows > 0)
            {
                // Rounds up so every component gets a cell; for example 7 components in 3 rows
                // need 3 columns.
                ncols = (ncomponents + nrows - 1) / nrows;
            }
            else
            {
                // A row count of 0 means rows are derived from the columns.
                nrows = (ncomponents + ncols - 1) / ncols;
            }
            int w = parent.getWidth() - (insets.left + insets.right);
            int h = parent.getHeight() - (insets.top + insets.bottom);
            // Cells are laid out without gaps.
            w = w / ncols;
            // Integer division may leave up to ncols-1 pixels unused on the right and nrows-1 at
            // the bottom.
            h = h / nrows;

            for (int c = 0, x = insets.left; c < ncols; c++, x += w)
            {
                for (int r = 0, y = insets.top; r < nrows; r++, y += h)
                {
                    // Column-major index: with 3 rows, cell (c=1, r=0) holds component 3.
                    int i = c * nrows + r;
                    if (i < ncomponents)
                    {
                        parent.getComponent(i).setBounds(x, y, w, h);
                    }
                }
            }
        }
    }
}
