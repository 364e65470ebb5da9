package com.syrobex.lib.guiutilities.table;

import javax.swing.JComponent;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.table.ColumnControlButton;
import org.jdesktop.swingx.table.ColumnControlPopup;

/**
 * The column control of an EnhancedJXTable, whose popup can also be opened at a given place, such
 * as where the header was clicked.
 */
public class CustomColumnControlButton extends ColumnControlButton {

    /**
     * The column control popup, shown below or at a given place of its invoker.
     */
    public abstract class CustomColumnControlPopup extends DefaultColumnControlPopup {
        /**
         * Hides the popup if it is visible, otherwise shows it at the given position relative to
         * the invoker.
         */
        public abstract void toggleVisibility(JComponent invoker, int x, int y);
    }

    public CustomColumnControlButton(JXTable table) {
        super(table);
    }

    @Override
    protected ColumnControlPopup createColumnControlPopup() {
        // Always this subclass, so the cast in getColumnControlPopup holds.
        return new CustomColumnControlPopup() {
            @Override
            public void toggleVisibility(JComponent invoker, int x, int y) {
                if (getPopupMenu().isVisible()) {
                    getPopupMenu().setVisible(false);
                } else if (getPopupMenu().getComponentCount() > 0) {
                    getPopupMenu().show(invoker, x, y);
                }
            }
        };
    }

    @Override
    public CustomColumnControlPopup getColumnControlPopup() {
        // Holds only while createColumnControlPopup returns a CustomColumnControlPopup; an
        // override of it must keep that.
        return (CustomColumnControlPopup) super.getColumnControlPopup();
    }
}
