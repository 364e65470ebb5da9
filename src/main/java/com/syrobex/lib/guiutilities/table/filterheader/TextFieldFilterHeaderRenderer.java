/*
 * Renders a two-row table header cell, with a centred column title above a text field that shows
 * the column's current filter values as text produced by a FilterValueConverter. The one panel is
 * set up again and returned for every column, and its title, field text and sort-arrow border are
 * refreshed on each call. Columns that the FilterHeader reports as not filterable are painted by a
 * standard SwingX header renderer instead.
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

public class TextFieldFilterHeaderRenderer extends JPanel implements FilterHeaderCellRenderer
{

    private JLabel mRendererTitleLabel = new JLabel();
    /**
     * Used only for painting, since a renderer component does not receive keyboard input.
     */
    private JTextField mRendererFilterTextField = new FilterTextField();
    private IconBorder mIconBorder = new IconBorder();
    private TableCellRenderer mStandardRenderer;

    private static final Icon DOWN_ICON = new SortArrowIcon(false);
    private static final Icon UP_ICON = new SortArrowIcon(true);

    /**
     * Turns the filter list in the header value into the text shown in the field.
     */
    private final FilterValueConverter mFilterValueConverter;

    public TextFieldFilterHeaderRenderer(FilterValueConverter converter)
    {
        mFilterValueConverter = converter;
        // Renderer for columns that are not filterable, taken from a new SwingX header so those
        // cells look like ordinary headers.
        mStandardRenderer = new JXTableHeader().getDefaultRenderer();
        // Set the layout for our default renderer component.
        this.setLayout(new GridLayout(2, 1));
        mRendererTitleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        this.add(mRendererTitleLabel);
        this.add(mRendererFilterTextField);
        // Set the border for our default renderer component.
        this.setBorder(BorderFactory.createLineBorder(new JTable().getGridColor(), 1));
    }

    /**
     * Gives the text field's rectangle in this panel's coordinates after layout. With a 1-pixel
     * border and a header 42 pixels high, the field sits at y=21 and is 20 pixels high.
     */
    public Rectangle getPreferredEditorBounds()
    {
        return mRendererFilterTextField.getBounds();
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column)
    {
        // The header must be a FilterHeader and the table an EnhancedJXTable, or the casts throw
        // ClassCastException.
        FilterHeader filterHeader = (FilterHeader)table.getTableHeader();
        if (!filterHeader.isFilterable(column)) {
            return mStandardRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }

        // Show the column title and the current filter values.
        if (value instanceof FilterHeaderValue) {
            FilterHeaderValue headerValue = (FilterHeaderValue)value;
            mRendererTitleLabel.setText(headerValue.getHeaderTitle());
            // The field shows whatever filter list the header value holds at paint time. A value
            // that is not a FilterHeaderValue leaves both the title and the text from the previous
            // call.
            mRendererFilterTextField.setText(mFilterValueConverter.convertToString(headerValue.getFilterValues()));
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
