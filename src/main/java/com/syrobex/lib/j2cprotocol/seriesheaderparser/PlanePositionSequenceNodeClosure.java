/*
 * Factory that creates a PlanePositionSequenceNode at whatever depth the caller passes.
 */
package com.syrobex.lib.j2cprotocol.seriesheaderparser;

public final class PlanePositionSequenceNodeClosure implements DicomElementNode.AbstractTagNodeCreator
{
    @Override
    public AbstractTagNode create(final int depth)
    {
        return new PlanePositionSequenceNode(depth);
    }

}
