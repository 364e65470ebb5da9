/*
 * Hook for adding tabs through a TabbedPaneManager; NULL_INSTANCE adds nothing.
 */
package com.syrobex.rwl.feature;

public interface FeatureTabExtender {
    FeatureTabExtender NULL_INSTANCE = new FeatureTabExtender() {
        @Override
        public void extend(TabbedPaneManager workflowMainPane) {
        }
    };


    void extend(TabbedPaneManager tabbedPaneManager);
}
