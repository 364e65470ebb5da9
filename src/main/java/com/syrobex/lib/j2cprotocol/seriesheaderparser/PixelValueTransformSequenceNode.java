package com.syrobex.lib.j2cprotocol.seriesheaderparser;

/**
 * Pixel Value Transformation Sequence item of a functional group: the rescale.
 */
public class PixelValueTransformSequenceNode extends DicomSequenceNode {

    /**
     * Intercept and slope use the same keys XmlSeriesHeader reads for the image-level rescale.
     */
    private static final TagDescriptors TAGS = new TagDescriptors()
        .add("INTERCEPT", 489, FloatNode.CREATOR)
        .add("SLOPE", 490, FloatNode.CREATOR)
        .add("TYPE", 491, StringNode.CREATOR);

    public PixelValueTransformSequenceNode(int depth) {
        super(depth, TAGS);
    }
}
