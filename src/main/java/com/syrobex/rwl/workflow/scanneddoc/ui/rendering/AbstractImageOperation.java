/*
 * Base for image operations: it holds a rendering quality that can be changed (Fast unless given)
 * and makes operations comparable by their transform type's order value, so sorting a list puts
 * them in pipeline sequence.
 */
package com.syrobex.rwl.workflow.scanneddoc.ui.rendering;

public abstract class AbstractImageOperation implements ImageOperation
{
    private RenderingQuality m_renderingQuality;

    public AbstractImageOperation()
    {
        this(RenderingQuality.Fast);
    }

    public AbstractImageOperation(RenderingQuality renderingQuality)
    {
        super();
        m_renderingQuality = renderingQuality;
    }

    /**
     * Compares only the two transform types' order numbers, so a Scale (0) sorts before a Rotate
     * (30) and two operations of the same type compare as equal.
     */
    public int compareTo(ImageOperation other)
    {
        Integer thisOrder = new Integer(getTransformType().getOrder());
        Integer otherOrder = Integer.valueOf(other.getTransformType().getOrder());

        return thisOrder.compareTo(otherOrder);
    }

    @Override
    public final RenderingQuality getRenderingQuality()
    {
        return m_renderingQuality;
    }

    @Override
    public void setRenderingQuality(RenderingQuality renderingQuality)
    {
        m_renderingQuality = renderingQuality;
    }

    /**
     * Raw Comparable entry point used by Collections.sort; an argument that is not an
     * ImageOperation fails the cast with ClassCastException.
     */
    @Override
    public int compareTo(Object other)
    {
        return compareTo((ImageOperation) other);
    }

}
