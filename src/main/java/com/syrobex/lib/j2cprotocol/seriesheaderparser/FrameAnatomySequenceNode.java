package com.syrobex.lib.j2cprotocol.seriesheaderparser;

/**
 * Frame Anatomy Sequence item of a functional group: the frame laterality.
 */
public class FrameAnatomySequenceNode extends DicomSequenceNode {

    /**
     * FRAMELATERALITY is the one child this item reads back by tag.
     */
    private static final TagDescriptors TAGS = new TagDescriptors()
        .add("FRAMELATERALITY", 1847, StringNode.CREATOR);

    public FrameAnatomySequenceNode(int depth) {
        super(depth, TAGS);
    }
}
