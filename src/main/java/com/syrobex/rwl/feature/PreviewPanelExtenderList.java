/*
 * Combines preview panel extenders into one and forwards both calls to every wrapped extender in
 * list order. The list passed to the constructor is kept as is and never changes.
 */
package com.syrobex.rwl.feature;

import com.google.common.collect.ImmutableList;
import com.syrobex.rwl.orderlinking.LinkedOrders;

public class PreviewPanelExtenderList implements PreviewPanelExtender {

    private final ImmutableList<PreviewPanelExtender> mExtenders;

    public PreviewPanelExtenderList(ImmutableList<PreviewPanelExtender> orderDisplayExtenders) {
        mExtenders = orderDisplayExtenders;
    }

    @Override
    public void extendPatientOrderDisplay(LinkedOrders previewedOrder, boolean orderIsCurrent,
                                          OrderDisplayContainer display, PreviewPanelContext previewPanelContext) {
        for (PreviewPanelExtender extender : mExtenders) {
            // The preview panel context is passed through unchanged, so each extender sees whether
            // the call comes from MAIN or TO_SIGN.
            extender.extendPatientOrderDisplay(previewedOrder, orderIsCurrent, display, previewPanelContext);
        }
    }

    @Override
    public void reset() {
        for (PreviewPanelExtender extender : mExtenders) {
            // Resets every extender in list order.
            extender.reset();
        }
    }
}
