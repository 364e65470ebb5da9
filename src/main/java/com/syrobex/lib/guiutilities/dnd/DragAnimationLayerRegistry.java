package com.syrobex.lib.guiutilities.dnd;

import java.awt.Component;

/**
 * The layer of the drag in progress, for drop targets to show their messages on.
 */
public class DragAnimationLayerRegistry {
    /**
     * Volatile so a lookup on another thread sees the latest registration. It starts as NONE, so
     * lookup never returns null.
     */
    private static volatile DragAnimationLayer sCurrentLayer = DragAnimationLayer.NONE;

    private DragAnimationLayerRegistry() {
    }

    /**
     * @return the layer of the drag in progress over the component, or the layer that shows
     *         nothing
     */
    public static DragAnimationLayer lookup(Component component) {
        // The component is not consulted: every caller gets the single current layer.
        return sCurrentLayer;
    }

    static void register(DragAnimationLayer layer) {
        sCurrentLayer = layer;
    }

    static void unregister(DragAnimationLayer layer) {
        // Only the layer still registered is cleared, so the late end of an earlier drag cannot
        // remove a newer drag's layer.
        if (sCurrentLayer == layer) {
            sCurrentLayer = DragAnimationLayer.NONE;
        }
    }
}
