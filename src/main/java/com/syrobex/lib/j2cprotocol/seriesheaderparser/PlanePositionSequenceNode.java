package com.syrobex.lib.j2cprotocol.seriesheaderparser;

/**
 * Plane Position Sequence item of a functional group: the image position.
 */
public class PlanePositionSequenceNode extends DicomSequenceNode {

    /**
     * Only POSITION is described, so getCreator gives null for any other tag name in this item.
     */
    private static final TagDescriptors TAGS = new TagDescriptors()
        .add("POSITION", 440, VectorNode.CREATOR);

    public PlanePositionSequenceNode(int depth) {
        super(depth, TAGS);
    }
}
