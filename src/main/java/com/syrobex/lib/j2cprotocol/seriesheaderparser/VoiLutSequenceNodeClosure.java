/*
 * Factory that builds a VoiLutSequenceNode for the depth the caller supplies.
 */
package com.syrobex.lib.j2cprotocol.seriesheaderparser;

public final class VoiLutSequenceNodeClosure implements DicomElementNode.AbstractTagNodeCreator {
    public AbstractTagNode create(final int depth) {
        return new VoiLutSequenceNode(depth);
    }
}
