/*
 * Factory that creates a PixelValueTransformSequenceNode at whatever depth the caller passes in.
 */
package com.syrobex.lib.j2cprotocol.seriesheaderparser;

public final class PixelValueTransformSequenceNodeClosure implements DicomElementNode.AbstractTagNodeCreator
{
    @Override
    public AbstractTagNode create(final int depth)
    {
        return new PixelValueTransformSequenceNode(depth);
    }
}
