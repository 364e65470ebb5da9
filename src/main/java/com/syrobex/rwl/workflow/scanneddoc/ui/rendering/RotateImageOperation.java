/*
 * An operation that rotates an image by a signed number of degrees and reports the Rotate type. It
 * is created with Fast quality, and the pipeline merges consecutive rotations into one instance by
 * summing getDegrees.
 */
package com.syrobex.rwl.workflow.scanneddoc.ui.rendering;

import GuiUtilities.Image.RenderingUtilities;

import com.syrobex.lib.logging.DebugUtilities;

import java.awt.image.BufferedImage;

public class RotateImageOperation extends AbstractImageOperation
{

    private final RotationType m_rotationType;
    /**
     * Signed angle, positive clockwise and negative counter-clockwise, as built by the pipeline
     * and the utilities.
     */
    private int m_degrees;

    public RotateImageOperation(RotationType rotationType, int degrees)
    {
        super(RenderingQuality.Fast);
        m_rotationType = rotationType;
        m_degrees = degrees;
    }

    public int getDegrees()
    {
        return m_degrees;
    }

    public RotationType getRotationType()
    {
        return m_rotationType;
    }

    @Override
    public TransformType getTransformType()
    {
        return TransformType.Rotate;
    }

    @Override
    public BufferedImage transformImage(BufferedImage image)
    {
        DebugUtilities.printDebug("->Rotation");
        // Only the degrees reach the rotation call; the stored rotation type is informational.
        return RenderingUtilities.rotateImage(image, m_degrees);
    }

    public enum RotationType
    {

        CLOCKWISE, COUNTER_CLOCKWISE;

    }
}
