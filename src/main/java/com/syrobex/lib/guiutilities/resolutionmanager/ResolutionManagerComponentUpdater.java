package com.syrobex.lib.guiutilities.resolutionmanager;

import javax.swing.JComponent;

/**
 * An object used by the ResolutionManager to update the resolution managed component
 * appropriately.
 *
 * Implement this to create your own component updater if the ResolutionManager's default
 * updaters are not sufficient.
 */
public interface ResolutionManagerComponentUpdater {
    /**
     * Called on the event thread whenever the managed component's factor changes, or on every
     * update when always-update is set.
     */
    public void updateComponent(JComponent component, ScaleFactor scaleFactor);

    /**
     * Return an object that is semantically unique and immutable
     */
    public Object getUpdaterId();
}
