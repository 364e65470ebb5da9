/*
 * An AbstractTagNodeCreator that builds a FrameAnatomySequenceNode at whatever depth it is given.
 */
package com.syrobex.lib.j2cprotocol.seriesheaderparser;

public final class FrameAnatomySequenceNodeClosure implements DicomElementNode.AbstractTagNodeCreator {

    @Override
    public AbstractTagNode create(int depth) {
        return new FrameAnatomySequenceNode(depth);
    }

}
