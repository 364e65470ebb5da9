/*
 * Renders a filterable table column header as one reused panel with two equal-height rows. The top
 * row holds the column title, with a sort arrow border when the column is sorted. The bottom row
 * holds a read-only text field showing the column's current filter values, next to a small arrow
 * button. Each render call first asks the FilterHeader whether the column is filterable, and hands
 * columns that are not to the standard SwingX header renderer. For filterable columns it fills the
 * title and text from a FilterHeaderValue, turning the value list into text with the supplied
 * FilterValueConverter, then sets the arrow from the table's primary sort order.
 * getPreferredEditorBounds reports where the text field panel sits.
 */
package com.syrobex.lib.guiutilities.table.filterheader;

import StringUtilities.StringCheck;

import com.syrobex.lib.guiutilities.table.EnhancedColumnHeaderRenderer;
import com.syrobex.lib.guiutilities.table.EnhancedJXTable;
import com.syrobex.lib.logging.DebugManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

import org.jdesktop.swingx.JXTableHeader;
import org.jdesktop.swingx.border.IconBorder;
import org.jdesktop.swingx.decorator.SortOrder;
import org.jdesktop.swingx.icon.SortArrowIcon;

/**
 * Used inside a column header and displays at the top the column title (clickable for sorting) and
 * a text field with filtered values and a ... to pop up a filtered value chooser.
 */
public class ValueChooserFilterHeaderRenderer extends JPanel implements FilterHeaderCellRenderer {

    /**
     * Shared sort arrow icons; getTableCellRendererComponent picks the one built with true for
     * ascending order and the other for descending.
     */
    private static final Icon DOWN_ICON = new SortArrowIcon(false);
    private static final Icon UP_ICON = new SortArrowIcon(true);

    /**
     * Delegate for columns that the header reports as not filterable.
     */
    private final TableCellRenderer mStandardRenderer;

    private final JLabel mRendererTitleLabel = new JLabel();

    private final ValueChooserTextfieldPanel mTextfieldPanel;

    /**
     * One border shared by every sorted column; its icon is replaced on each render call before it
     * is attached to the title.
     */
    private final IconBorder mIconBorder = new IconBorder();

    /**
     * One-pixel border in the grid color of a freshly built JTable, so the header outline matches
     * default table grid lines.
     */
    private final Border mLineBorder = BorderFactory.createLineBorder(new JTable().getGridColor(), 1);
    private final FilterValueConverter mFilterValueConverter;


    /** Builds a new default ValueChooserFilterHeaderRenderer instance. */
    public ValueChooserFilterHeaderRenderer(final FilterValueConverter aFilterValueConverter) {
        mFilterValueConverter = aFilterValueConverter;
        mStandardRenderer = new JXTableHeader().getDefaultRenderer();

        // Two rows of equal height, filled in the order the components are added: title first,
        // then the filter text field panel.
        setLayout(new GridLayout(2, 1));

        mRendererTitleLabel.setHorizontalAlignment(SwingConstants.CENTER);

        mTextfieldPanel = new ValueChooserTextfieldPanel();

        add(mRendererTitleLabel);
        add(mTextfieldPanel);
        setBorder(mLineBorder);
    }

    @Override
    public Rectangle getPreferredEditorBounds() {
        // The bounds are relative to this panel and reflect its most recent layout.
        return mTextfieldPanel.getBounds();
    }

    @Override
    public Component getTableCellRendererComponent(final JTable aTable,
                                                   final Object aValue,
                                                   final boolean aIsSelected,
                                                   final boolean aHasFocus,
                                                   final int aRow,
                                                   final int aColumn) {

        // Requires the table header to be a FilterHeader; any other header type throws
        // ClassCastException here.
        final boolean filterableColumn = ((FilterHeader)aTable.getTableHeader()).isFilterable(aColumn);

        if (!filterableColumn) {
            return mStandardRenderer.getTableCellRendererComponent(aTable, aValue, aIsSelected, aHasFocus, aRow, aColumn);
        }

        // One panel instance serves every column, so when the value is not a FilterHeaderValue the
        // title and text keep whatever the previous call set.
        if (aValue instanceof FilterHeaderValue) {
            final FilterHeaderValue headerValue = (FilterHeaderValue)aValue;
            mRendererTitleLabel.setText(headerValue.getHeaderTitle());

            final String valuesText = mFilterValueConverter.convertToString(headerValue.getFilterValues());
            if (StringCheck.isStringBlank(valuesText)) {
                mTextfieldPanel.getTextField().setText("");
            } else {
                mTextfieldPanel.getTextField().setText(valuesText);
            }
        }

        // Requires an EnhancedJXTable. An unsorted column gets a null border, so no arrow is drawn
        // on its title.
        final EnhancedJXTable table = (EnhancedJXTable)aTable;
        final SortOrder order = EnhancedColumnHeaderRenderer.getPrimarySortOrder(table, aColumn);
        if (order.isSorted()) {
            mIconBorder.setIcon(order.isAscending()? UP_ICON: DOWN_ICON);
            mRendererTitleLabel.setBorder(mIconBorder);
        } else {
            mRendererTitleLabel.setBorder(null);
        }

        return this;
    }

    private static class ValueChooserTextfieldPanel extends JPanel {

        private static final ImageIcon VALUE_CHOOSER_ICON = createArrowIcon();

        /**
         * Always false, so the initializer block below always calls makeNonEditable.
         */
        private final boolean mIsEditable = false;

        /**
         * Instance initializer blocks run in declaration order, so the button is configured before
         * the next block adds it and the text field to the border layout.
         */
        private final JButton mButton = new JButton("", VALUE_CHOOSER_ICON); {
            mButton.setFocusPainted(false);
            mButton.setHorizontalTextPosition(SwingConstants.LEFT);
            mButton.setMargin(new Insets(1, 1, 1, 1));
            mButton.setFont(mButton.getFont().deriveFont(10.0f).deriveFont(Font.PLAIN));
            mButton.setForeground(getForeground().darker().darker());
        }

        private final JTextField mTextField = new FilterTextField(true, true); {

            setLayout(new BorderLayout());
            add(mButton, BorderLayout.EAST);
            add(mTextField, BorderLayout.CENTER);
            if (!mIsEditable) {
                makeNonEditable();
            }
        }

        private void makeNonEditable() {
            mTextField.setFocusable(false);
            mTextField.setCursor(null);
            mButton.setRolloverEnabled(false);
            mButton.setFocusPainted(false);
        }

        public JButton getButton() {
            return mButton;
        }

        public JTextField getTextField() {
            return mTextField;
        }

        private static ImageIcon createArrowIcon() {
            final String iconPath = "/GuiUtilities/Icons/downArrow.png";
            final URL url = ValueChooserTextfieldPanel.class.getResource(iconPath);
            // When the resource is absent the error is logged and an empty ImageIcon is returned,
            // so static initialization still completes and the button shows no image.
            if (url != null) {
                return new ImageIcon(url);
            }
            DebugManager.getDefault().printError(iconPath + " was not found while initializing "
                    + " the ValueChooserFilterHeaderRenderer.");
            return new ImageIcon();
        }
    }
}
