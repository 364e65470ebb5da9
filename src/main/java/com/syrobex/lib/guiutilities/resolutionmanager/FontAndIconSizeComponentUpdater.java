/*
 * Rescales the fonts and image icons of a component tree to one scale factor. The walker visits
 * the component and each JComponent below it, and calls ResolutionManager.setFontAndIconSize on
 * each one with the same factor.
 */
package com.syrobex.lib.guiutilities.resolutionmanager;

import javax.swing.JComponent;

/**
 * Scales the fonts and icons in the component and all of its descendants.
 *
 */
public class FontAndIconSizeComponentUpdater implements ResolutionManagerComponentUpdater {
    /**
     * Only instance, since the constructor is private.
     */
    public static final FontAndIconSizeComponentUpdater INSTANCE = new FontAndIconSizeComponentUpdater();

    private FontAndIconSizeComponentUpdater() {
    }

    @Override
    public void updateComponent(JComponent component, ScaleFactor factor) {
        JComponentWalker.walk(component, new JComponentWalker.JComponentVisitor() {
            private final ScaleFactor mScaleFactor = factor;

            @Override
            public void visit(JComponent component) {
                ResolutionManager.setFontAndIconSize(component, mScaleFactor);
            }
        });
    }

    @Override
    public Object getUpdaterId() {
        // The id is this single instance. The listener registration in ResolutionManager compares
        // ids with ==, so a component gets at most one listener per listener kind for this
        // updater.
        return this;
    }
}
