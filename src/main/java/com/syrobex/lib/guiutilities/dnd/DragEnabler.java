package com.syrobex.lib.guiutilities.dnd;

import javax.swing.JComponent;

/**
 * Makes components drag sources.
 */
public interface DragEnabler {
    /**
     * Each component passed becomes a source of drags.
     */
    void enableDragSupport(JComponent component);
}
