/*
 * Factory that creates a PixelMeasuresSequenceNode at whatever depth the caller passes.
 */
package com.syrobex.lib.j2cprotocol.seriesheaderparser;

public final class PixelMeasuresSequenceNodeClosure implements DicomElementNode.AbstractTagNodeCreator
{
    @Override
    public AbstractTagNode create(final int depth)
    {
        return new PixelMeasuresSequenceNode(depth);
    }
}
