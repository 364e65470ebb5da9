/*
 * An operation that scales an image either by a ratio or to an exact width and height. The unused
 * form is marked with -1, and the current rendering quality chooses between fast and high-quality
 * scaling.
 */
package com.syrobex.rwl.workflow.scanneddoc.ui.rendering;

import GuiUtilities.Image.RenderingUtilities;

import com.syrobex.lib.logging.DebugUtilities;

import java.awt.image.BufferedImage;

public class ScaleImageOperation extends AbstractImageOperation
{

    private final double m_ratio;
    private final int m_height;
    private final int m_width;

    public ScaleImageOperation(double ratio)
    {
        this(ratio, RenderingQuality.Fast);
    }

    public ScaleImageOperation(double ratio, RenderingQuality renderingQuality)
    {
        super(renderingQuality);
        m_ratio = ratio;
        // -1 marks this as ratio mode, so transformImage never uses these fields.
        m_height = -1;
        m_width = -1;
    }

    public ScaleImageOperation(int width, int height, RenderingQuality renderingQuality)
    {
        super(renderingQuality);
        m_width = width;
        m_height = height;
        // -1 in the ratio switches transformImage to the width/height branch.
        m_ratio = -1;
    }

    @Override
    public BufferedImage transformImage(BufferedImage image)
    {
        DebugUtilities.printDebug("->Scaling");

        boolean fastScale = getRenderingQuality().equals(RenderingQuality.Fast);

        if (m_ratio != -1)
        {
            // Ratios within 0.001 of 1, such as 0.9995, return the input image itself instead of a
            // rescaled copy.
            if (m_ratio >= 0.999 && m_ratio <= 1.001)
            {
                return image;
            }
            return RenderingUtilities.scaleImage(image, m_ratio, fastScale);
        }

        return RenderingUtilities.scaleImage(image, m_width, m_height, fastScale);
    }

    @Override
    public TransformType getTransformType()
    {
        return TransformType.Scale;
    }

}
