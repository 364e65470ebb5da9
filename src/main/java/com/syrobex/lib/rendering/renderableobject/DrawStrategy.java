package com.syrobex.lib.rendering.renderableobject;

import java.awt.Graphics2D;
import java.awt.Shape;

/**
 * Implementations receive a shape already in screen coordinates, so they only decide how it is
 * stroked or filled, never where it goes.
 */
public interface DrawStrategy {

    /**
     * Called by a RenderableObject to handle a call to its draw method.
     * 
     * @param g The Graphics2D to render onto
     * @param shape The shape to draw, already converted to screen coordinates.
     * @param scaleFactor Zooming in on an object (at a constant deviceScale) is not the same as zooming out the image.
     *            Change the width of lines accordingly.
     */
    public void draw(Graphics2D g, Shape shape, double scaleFactor);
}
