/*
 * A composite tab extender that calls each wrapped extender in list order.
 */
package com.syrobex.rwl.feature;

import com.google.common.collect.Lists;

import java.util.List;

public class FeatureTabExtenderList implements FeatureTabExtender {
    private final List mExtenders;

    public FeatureTabExtenderList(List extenders) {
        // The list is copied, so later changes to the caller's list do not affect this one.
        mExtenders = Lists.newArrayList(extenders);
    }

    @Override
    public void extend(TabbedPaneManager tabbedPaneManager) {
        for (FeatureTabExtender extender : (List<FeatureTabExtender>) mExtenders) {
            extender.extend(tabbedPaneManager);
        }
    }
}
