/*
 * Factory that creates a PixelSpacingNode at whatever depth the caller passes.
 */
package com.syrobex.lib.j2cprotocol.seriesheaderparser;

public final class PixelSpacingNodeClosure implements DicomElementNode.AbstractTagNodeCreator
{
    @Override
    public AbstractTagNode create(final int depth)
    {
        return new PixelSpacingNode(depth);
    }
}
