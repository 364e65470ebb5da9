/*
 * Shows the linked orders of a signing item as decorated boxes in a vertically scrollable panel.
 * Each setOrders call empties the panel, scrolls back to the top, and has the to-sign order
 * preview extender from the feature factory fill it in the TO_SIGN context. The extender adds its
 * boxes through an OrderDisplayContainer adapter bound to the same panel. reset only empties the
 * panel.
 */
package com.syrobex.rwl.tosign;

import com.google.common.base.Preconditions;
import com.syrobex.lib.desktoputilities.util.ColorSchemeUtils;
import com.syrobex.lib.guiutilities.BoxContainer;
import com.syrobex.lib.guiutilities.color.UiColorScheme;
import com.syrobex.rwl.feature.InteleWorklistFeatureExtenderFactory;
import com.syrobex.rwl.feature.OrderDisplayContainer;
import com.syrobex.rwl.feature.PreviewPanelExtender;
import com.syrobex.rwl.orderlinking.LinkedOrders;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

public class DetailedOrderInfo implements OrderInfo {

    /**
     * Inset handed to the BoxContainer that holds the order boxes.
     */
    public static final int BOX_INSET = 5;

    private final JScrollPane mRootComponent;
    private final InteleWorklistFeatureExtenderFactory mFeatureExtenderFactory;
    private final BoxContainer mOrderDisplayPanel;
    private final OrderDisplayContainer mOrderDisplayContainer;

    public DetailedOrderInfo(InteleWorklistFeatureExtenderFactory interleWorklistFeatureExtenders) {
        this.mFeatureExtenderFactory = interleWorklistFeatureExtenders;
        this.mOrderDisplayPanel = new BoxContainer(ColorSchemeUtils.DEFAULT_BOX_SCHEME, BOX_INSET);
        // The adapter is bound to mOrderDisplayPanel, so whatever the extender adds lands in the
        // panel wrapped by the scroll pane below.
        this.mOrderDisplayContainer = createOrderDisplayContainer(mOrderDisplayPanel);
        this.mRootComponent = new JScrollPane(mOrderDisplayPanel);
    }

    @Override
    public JComponent getComponent() {
        return this.mRootComponent;
    }

    @Override
    public void reset() {
        mOrderDisplayPanel.removeAll();
        // Revalidates so the layout updates after the boxes are removed; the scroll position is
        // left as it is.
        mOrderDisplayPanel.revalidate();
    }

    @Override
    public void setOrders(LinkedOrders linkedOrders) {
        update(linkedOrders);
    }

    private void update(LinkedOrders linkedOrders) {
        // A null argument throws NullPointerException before anything in the panel is cleared.
        Preconditions.checkNotNull(linkedOrders);
        mOrderDisplayPanel.removeAll();
        // Moves the view back to the top so a new set of orders is not shown at the previous
        // item's scroll position.
        mRootComponent.getVerticalScrollBar().setValue(0);
        mFeatureExtenderFactory.createToSignPanelOrderPreviewExtender().extendPatientOrderDisplay(
                linkedOrders, true, mOrderDisplayContainer,
                PreviewPanelExtender.PreviewPanelContext.TO_SIGN);
        // Revalidates once after all boxes are added, so the new layout shows up together.
        mOrderDisplayPanel.revalidate();
    }

    private static OrderDisplayContainer createOrderDisplayContainer(
        final BoxContainer orderDisplayPanel) {
        // Forwards both addComponent variants to addDecoratedBox, either with the title only or
        // with the title colour scheme as well.
        return new OrderDisplayContainer() {

            @Override
            public void addComponent(JComponent component, String title) {
                orderDisplayPanel.addDecoratedBox(component, title);
            }

            @Override
            public void addComponent(JComponent component, String title, UiColorScheme titleColorScheme) {
                orderDisplayPanel.addDecoratedBox(component, title, titleColorScheme);
            }

        };
    }
}
