/*
 * Contract for one step of an image pipeline: it transforms an image, carries a rendering quality,
 * and reports a transform type whose order number decides its sorted position. IDENTITY is a
 * shared no-op operation that factories return when nothing needs to change.
 */
package com.syrobex.rwl.workflow.scanneddoc.ui.rendering;

import java.awt.image.BufferedImage;

public interface ImageOperation extends ImageTransformer, Comparable
{

    /**
     * A single shared instance, so a quality set on it by one caller is seen by every other caller
     * that holds IDENTITY.
     */
    public static final ImageOperation IDENTITY = new AbstractImageOperation() {

        @Override
        public BufferedImage transformImage(BufferedImage image)
        {
            return image;
        }

        @Override
        public TransformType getTransformType()
        {
            return TransformType.Identity;
        }
    };

    public RenderingQuality getRenderingQuality();

    public void setRenderingQuality(RenderingQuality renderingQuality);

    public TransformType getTransformType();

    public enum RenderingQuality
    {

        /**
         * Fast and HighQuality are passed on to the scaling call as a fast-scale flag in
         * ScaleImageOperation; Rotate and Invert ignore the setting.
         */
        Fast, HighQuality

    }

    // The order determines the position of an operation when the pipeline is sorted
    public enum TransformType
    {

        Scale(0),
        Identity(10),
        Invert(20),
        Rotate(30);

        private final int m_order;

        private TransformType(int order)
        {
            m_order = order;
        }

        public int getOrder()
        {
            return m_order;
        }
    }

}
