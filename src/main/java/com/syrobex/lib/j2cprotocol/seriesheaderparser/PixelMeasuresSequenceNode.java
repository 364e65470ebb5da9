package com.syrobex.lib.j2cprotocol.seriesheaderparser;

/**
 * Pixel Measures Sequence item of a functional group: pixel spacing and slice thickness.
 */
public class PixelMeasuresSequenceNode extends DicomSequenceNode {

    /**
     * These keys match the image-level pixel spacing, slice thickness and slice spacing keys in
     * XmlSeriesHeader.
     */
    private static final TagDescriptors TAGS = new TagDescriptors()
        .add("PIXELSPACING", 470, new PixelSpacingNodeClosure())
        .add("SLICETHICKNESS", 205, FloatNode.CREATOR)
        .add("SPACINGBETWEENSLICES", 221, FloatNode.CREATOR);

    public PixelMeasuresSequenceNode(int depth) {
        super(depth, TAGS);
    }
}
