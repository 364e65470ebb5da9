/*
 * An operation that inverts an image through RenderingUtilities, logging a debug line each time it
 * runs; its Invert type places it after scaling and before rotation when sorted.
 */
package com.syrobex.rwl.workflow.scanneddoc.ui.rendering;

import GuiUtilities.Image.RenderingUtilities;

import com.syrobex.lib.logging.DebugUtilities;

import java.awt.image.BufferedImage;

public class InvertImageOperation extends AbstractImageOperation
{

    @Override
    public BufferedImage transformImage(BufferedImage image)
    {
        DebugUtilities.printDebug("->Invert");
        return RenderingUtilities.invertImage(image);
    }

    @Override
    public TransformType getTransformType()
    {
        return TransformType.Invert;
    }

}
