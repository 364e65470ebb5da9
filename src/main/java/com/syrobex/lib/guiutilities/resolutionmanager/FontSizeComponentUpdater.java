/*
 * Rescales only the fonts of a component tree. The walker visits the component and each JComponent
 * below it, and calls ResolutionManager.setFontSize on each one with the factor it was given.
 */
package com.syrobex.lib.guiutilities.resolutionmanager;

import javax.swing.JComponent;

/**
 * Scales the font in the component and all of its descendants.
 *
 */
public enum FontSizeComponentUpdater implements ResolutionManagerComponentUpdater {
    INSTANCE;

    @Override
    public void updateComponent(JComponent component, ScaleFactor factor) {
        JComponentWalker.walk(component, new JComponentWalker.JComponentVisitor() {
            private final ScaleFactor mScaleFactor = factor;

            @Override
            public void visit(JComponent component) {
                ResolutionManager.setFontSize(component, mScaleFactor);
            }
        });
    }

    @Override
    public Object getUpdaterId() {
        // The id is the enum constant itself, so duplicate listener checks that compare with ==
        // treat every use of this updater as the same.
        return this;
    }
}
