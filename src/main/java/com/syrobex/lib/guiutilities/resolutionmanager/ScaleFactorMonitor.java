package com.syrobex.lib.guiutilities.resolutionmanager;

import javax.swing.JComponent;

/**
 * ComponentUpdater that invalidates, revalidates and then repaints a component,
 * usually causing a relayout.
 */
public enum ScaleFactorMonitor implements ResolutionManagerComponentUpdater {
    INSTANCE;

    @Override
    public Object getUpdaterId() {
        return this;
    }

    @Override
    public void updateComponent(JComponent component, ScaleFactor scaleFactor) {
        // Invalidate first so that revalidate lays out the changed sizes again before the repaint.
        component.invalidate();
        component.revalidate();
        component.repaint();
    }
}
