/*
 * An AbstractTagNodeCreator that builds a FrameVoiLutSequenceNode at whatever depth it is given.
 */
package com.syrobex.lib.j2cprotocol.seriesheaderparser;

public final class FrameVoiLutSequenceNodeClosure implements DicomElementNode.AbstractTagNodeCreator {

    @Override
    public AbstractTagNode create(int depth) {
        return new FrameVoiLutSequenceNode(depth);
    }

}
