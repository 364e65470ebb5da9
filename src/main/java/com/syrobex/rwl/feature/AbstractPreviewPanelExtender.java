/*
 * Empty defaults for both PreviewPanelExtender methods, so a subclass overrides only the display
 * or reset hook it needs.
 */
package com.syrobex.rwl.feature;

import com.syrobex.rwl.orderlinking.LinkedOrders;

public abstract class AbstractPreviewPanelExtender implements PreviewPanelExtender {
    @Override
    public void extendPatientOrderDisplay(LinkedOrders patientOrder, boolean isEdRole, OrderDisplayContainer orderDisplayContainer, PreviewPanelContext context) {
    }

    @Override
    public void reset() {

    }
}
