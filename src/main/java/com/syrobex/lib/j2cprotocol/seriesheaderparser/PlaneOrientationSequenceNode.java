package com.syrobex.lib.j2cprotocol.seriesheaderparser;

/**
 * Plane Orientation Sequence item of a functional group: the image orientation.
 */
public class PlaneOrientationSequenceNode extends DicomSequenceNode {

    /**
     * Only ORIENTATION is described, so getCreator gives null for any other tag name in this item.
     */
    private static final TagDescriptors TAGS = new TagDescriptors()
        .add("ORIENTATION", 441, OrientationNode.CREATOR);

    public PlaneOrientationSequenceNode(int depth) {
        super(depth, TAGS);
    }
}
