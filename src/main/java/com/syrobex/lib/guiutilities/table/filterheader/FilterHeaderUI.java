/*
 * Header UI that adds filter editing to the basic Swing header mouse handling. On a left press
 * that is not a column resize, the handler asks FilterHeader to start editing the column under the
 * pointer. When it does, the same press is forwarded to the deepest child of the new editor
 * component, so that click acts on the editor at once. Drags are ignored while an editor is open,
 * which keeps columns from being reordered under it.
 */
package com.syrobex.lib.guiutilities.table.filterheader;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.TableColumnModel;

public class FilterHeaderUI extends BasicTableHeaderUI {
    @Override
    public MouseInputListener createMouseInputListener() {
        return new CustomMouseInputHandler((FilterHeader) header);
    }

    public class CustomMouseInputHandler extends MouseInputHandler {

        private FilterHeader mHeader;

        public CustomMouseInputHandler(FilterHeader header) {
            mHeader = header;
        }

        private void repostEvent(MouseEvent e) {
            Component editorComponent = mHeader.getEditorComponent();
            if (editorComponent == null) {
                return;
            }

            // Converts the header point into the editor's coordinates; a press that finds no
            // component at that point is dropped.
            Point preferredLocation = SwingUtilities.convertPoint(mHeader, e.getPoint(),
                editorComponent);
            Component deepestComponentAt = SwingUtilities.getDeepestComponentAt(editorComponent,
                preferredLocation.x, preferredLocation.y);
            if (deepestComponentAt == null) {
                return;
            }

            MouseEvent convertMouseEvent = SwingUtilities.convertMouseEvent(mHeader, e,
                deepestComponentAt);
            deepestComponentAt.dispatchEvent(convertMouseEvent);
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            if (mHeader.isEditing()) {
                return;
            }

            super.mouseDragged(e);
        }

        @Override
        public void mousePressed(MouseEvent e) {

            // Basic press handling runs first, before any filter editor is opened.
            super.mousePressed(e);

            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }

            // A press on a column edge has started a resize, so no edit is opened.
            if (mHeader.getResizingColumn() != null) {
                return;
            }

            Point p = e.getPoint();

            TableColumnModel columnModel = mHeader.getColumnModel();

            int viewIndex = columnModel.getColumnIndexAtX(p.x);

            if (viewIndex != -1 && mHeader.editHeaderAt(viewIndex, e)) {
                repostEvent(e);
            }
        }
    }

}
