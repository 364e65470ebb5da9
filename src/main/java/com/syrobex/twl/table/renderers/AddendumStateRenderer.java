/*
 * Renders a Boolean table cell as a centred icon with no text: true shows the addendum image with
 * an "Addendum" tooltip, and false clears both icon and tooltip.
 */
package com.syrobex.twl.table.renderers;

import com.syrobex.lib.desktoputilities.util.ui.DesktopUtilitiesGuiCache;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public final class AddendumStateRenderer extends DefaultTableCellRenderer {

    private final ImageIcon mIcon;

    public AddendumStateRenderer() {
        // The image is loaded once per renderer and reused for every cell this renderer paints.
        mIcon = DesktopUtilitiesGuiCache.loadImage("addendumReport.png");
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        // The super call applies selection and focus colours and the border; the text it sets from
        // the value is cleared just after.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        setText("");
        setHorizontalAlignment(SwingConstants.CENTER);
        // The cell value must be a non-null Boolean; null throws NullPointerException and any
        // other type throws ClassCastException.
        boolean isAddendum = ((Boolean) value).booleanValue();
        setToolTipText(isAddendum ? "Addendum" : null);
        setIcon(isAddendum ? mIcon : null);
        return this;
    }

}
