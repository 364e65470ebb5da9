package com.syrobex.lib.guiutilities.dnd;

import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * A component that can be dragged: the component the drag starts from, the image shown while it
 * is dragged and the model it carries.
 */
public interface DraggableComponent {
    /**
     * Drag gestures are recognised on this component.
     */
    JComponent getComponent();

    BufferedImage getDragImage();

    Object getModel();
}
