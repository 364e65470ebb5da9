package com.syrobex.lib.guiutilities.dnd;

import java.awt.dnd.DragGestureEvent;

/**
 * Decides whether a drag gesture starts a drag.
 */
public interface DragGestureValidator {
    /**
     * Returning false drops the gesture: no drag starts and no listener hears of it.
     */
    boolean isGestureValid(DragGestureEvent event);
}
