/*
 * Contract for a Swing view that shows one worklist order, clears it, and exposes its component.
 */
package com.syrobex.rwl.todo.previewpanel;

import com.syrobex.datamodels.worklist.WorklistOrder;

import javax.swing.JComponent;

public interface PreviewArea {
    void displayOrder(WorklistOrder order);

    void clearActiveWorklistOrder();

    JComponent getComponent();
}
