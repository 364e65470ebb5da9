/*
 * Turns mouse-wheel motion over the main page view into controller calls; renderers pick one of
 * these through getScrollingBehavior, and the only built-in one moves by whole pages.
 */
package com.syrobex.rwl.workflow.scanneddoc.ui.pagerenderer;

import com.syrobex.rwl.workflow.scanneddoc.ui.ScannedDocController;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

public interface PageScrollingBehavior {
    public static final PageScrollingBehavior FULL_PAGE_SCROLLING = new PageScrollingBehavior() {
        @Override
        public MouseWheelListener createMouseWheelListener(final ScannedDocController controller) {

            return new MouseWheelListener() {
                @Override
                public void mouseWheelMoved(MouseWheelEvent e) {
                    // Negative units mean the wheel moved up; zero or positive counts as down, so
                    // every event makes exactly one controller call whatever its size.
                    if (e.getUnitsToScroll() < 0) {
                        controller.handleMouseWheelUpOnMainView();
                    } else {
                        controller.handleMouseWheelDownOnMainView();
                    }
                }
            };
        }
    };

    MouseWheelListener createMouseWheelListener(ScannedDocController controller);
}
