package com.syrobex.lib.guiutilities.dnd;

import javax.swing.JComponent;

/**
 * Makes components drop targets.
 */
public interface DropEnabler {
    /**
     * Each component passed becomes a target for drops.
     */
    void enableDropSupport(JComponent component);
}
