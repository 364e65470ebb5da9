package com.syrobex.lib.guiutilities.table.filterheader;

import java.awt.Rectangle;

import javax.swing.table.TableCellRenderer;

/**
 * The headers will be rendered using a table cell renderer. This cell renderer should initiate
 * filter popups from the enhanced column header
 */
public interface FilterHeaderCellRenderer extends TableCellRenderer {

    /**
     * Get the bounds that the editor will use.
     */
    Rectangle getPreferredEditorBounds();
}
