/*
 * Renders a two-row table header cell, with a centred column title above an empty lower row
 * bordered like a text field. Each call sets up and returns the same panel, so the title text and
 * the sort-arrow border are set again for every column before it is painted. Columns that the
 * FilterHeader reports as not filterable are painted by a standard SwingX header renderer instead.
 */
package com.syrobex.lib.guiutilities.table.filterheader;

import com.syrobex.lib.guiutilities.table.EnhancedColumnHeaderRenderer;
import com.syrobex.lib.guiutilities.table.EnhancedJXTable;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import org.jdesktop.swingx.JXTableHeader;
import org.jdesktop.swingx.border.IconBorder;
import org.jdesktop.swingx.decorator.SortOrder;
import org.jdesktop.swingx.icon.SortArrowIcon;

public class NoFilterHeaderRenderer extends JPanel implements FilterHeaderCellRenderer
{

    private JLabel mRendererTitleLabel = new JLabel();
    private JPanel mRemdererNoFilterPanel;
    /**
     * One border instance is shared by all columns, and its icon is swapped on each render call.
     */
    private IconBorder mIconBorder = new IconBorder();
    private TableCellRenderer mStandardRenderer;

    private static final Icon DOWN_ICON = new SortArrowIcon(false);
    private static final Icon UP_ICON = new SortArrowIcon(true);

    public NoFilterHeaderRenderer()
    {
        // Renderer for columns that are not filterable, taken from a new SwingX header so those
        // cells look like ordinary headers.
        mStandardRenderer = new JXTableHeader().getDefaultRenderer();
        // Set the layout for our default renderer component.
        this.setLayout(new GridLayout(2, 1));
        mRemdererNoFilterPanel = new JPanel()
        {
            // JPanel's constructor calls updateUI, so the text-field border is applied when the
            // panel is created and applied again on each look-and-feel change.
            public void updateUI()
            {
                super.updateUI();
                setBorder(new JTextField().getBorder());
            }
        };
        mRendererTitleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        this.add(mRendererTitleLabel);
        this.add(mRemdererNoFilterPanel);
        // Set the border for our default renderer component.
        this.setBorder(BorderFactory.createLineBorder(new JTable().getGridColor(), 1));
    }

    /**
     * Gives the lower row's rectangle in this panel's coordinates and is valid only after layout.
     * With GridLayout(2, 1) inside a 1-pixel line border, a cell 42 pixels high has a lower row at
     * y=21 that is 20 pixels high.
     */
    public Rectangle getPreferredEditorBounds()
    {
        return mRemdererNoFilterPanel.getBounds();
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column)
    {
        // The header must be a FilterHeader, and the table must be an EnhancedJXTable for the
        // later cast, or the casts throw ClassCastException.
        FilterHeader filterHeader = (FilterHeader)table.getTableHeader();
        if (!filterHeader.isFilterable(column)) {
            return mStandardRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }

        // Show the column title.
        if (value instanceof FilterHeaderValue) {
            // When the value is not a FilterHeaderValue, the label keeps the title from the
            // previous call, because this panel is shared across columns.
            FilterHeaderValue headerValue = (FilterHeaderValue)value;
            mRendererTitleLabel.setText(headerValue.getHeaderTitle());
        }

        // Set up the title label, ensuring it shows a sort icon if it needs to
        SortOrder order = EnhancedColumnHeaderRenderer.getPrimarySortOrder((EnhancedJXTable)table, column);
        if (order.isSorted()) {
            // The sort arrow is shown through the border of the title label.
            mIconBorder.setIcon(order.isAscending() ? UP_ICON : DOWN_ICON);
            mRendererTitleLabel.setBorder(mIconBorder);
        }
        else {
            mRendererTitleLabel.setBorder(null);
        }

        return this;
    }
}
