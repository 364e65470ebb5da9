/*
 * Implements PreviewPanelExtender with both methods empty. It adds no component to any order
 * display and keeps no state for reset to clear.
 */
package com.syrobex.rwl.feature;

import com.syrobex.rwl.orderlinking.LinkedOrders;

public class NullPreviewPanelExtender implements PreviewPanelExtender {

    @Override
    public void extendPatientOrderDisplay(LinkedOrders linkedOrders, boolean orderIsCurrent,
                                          OrderDisplayContainer orderDisplayContainer,
                                          PreviewPanelContext previewPanelContext) {
    }

    @Override
    public void reset() {
    }
}
