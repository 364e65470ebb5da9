package com.syrobex.rwl.feature;

import com.syrobex.rwl.orderlinking.LinkedOrders;

/**
 * Hook for adding per-order details to a preview panel, with the context telling which panel is
 * calling.
 */
public interface PreviewPanelExtender {

    /**
     * Shared no-op instance to use instead of null.
     */
    @SuppressWarnings("checkstyle:all")
    PreviewPanelExtender NULL_INSTANCE = new NullPreviewPanelExtender();

    /**
     * Adds more information at the right of the worklist item line without adding columns.
     */
    void extendPatientOrderDisplay(LinkedOrders linkedOrders, boolean orderIsCurrent,
                                   OrderDisplayContainer orderDisplayContainer,
                                   PreviewPanelContext previewPanelContext);

    /**
     * Called when the current order changes.
     */
    void reset();

    /**
     * Lets one extender behave differently in the main preview panel and in the to-sign tab.
     */
    enum PreviewPanelContext {

        /**
         * Indicates the extender is invoked from the main preview panel
         */
        MAIN,
        /**
         * Indicates the extender is invoked from the preview panel in the to-sign tab
         */
        TO_SIGN;
    }
}
