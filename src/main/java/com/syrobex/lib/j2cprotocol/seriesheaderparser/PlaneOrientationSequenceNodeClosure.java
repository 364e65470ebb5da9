/*
 * Factory that creates a PlaneOrientationSequenceNode at whatever depth the caller passes in.
 */
package com.syrobex.lib.j2cprotocol.seriesheaderparser;

public final class PlaneOrientationSequenceNodeClosure implements DicomElementNode.AbstractTagNodeCreator
{
    @Override
    public AbstractTagNode create(final int depth)
    {
        return new PlaneOrientationSequenceNode(depth);
    }

}
