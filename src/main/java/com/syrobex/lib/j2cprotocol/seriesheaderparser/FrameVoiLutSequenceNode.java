package com.syrobex.lib.j2cprotocol.seriesheaderparser;

import com.syrobex.lib.dicomtools.CustomDDictEntries;

/**
 * Frame VOI LUT Sequence item of a functional group: windows, their explanations, the VOI LUT function and VOI LUTs.
 */
public class FrameVoiLutSequenceNode extends DicomSequenceNode {

    /**
     * These keys are the ones XmlSeriesHeader uses for image-level window centre, width,
     * explanation and VOI LUT, so frame and image lookups share tags.
     */
    private static final TagDescriptors TAGS = new TagDescriptors()
        .add("WINDOWCENTER", 487, FloatArrayNode.CREATOR)
        .add("WINDOWWIDTH", 488, FloatArrayNode.CREATOR)
        .add("WINDOWCENTREWIDTHEXPLANATION", 492, StringArrayNode.CREATOR)
        .add("VOILUTFUNCTION", CustomDDictEntries.VOI_LUT_FUNCTION.getKey(), StringNode.CREATOR)
        .add("VOILUT", 510, new VoiLutSequenceNodeClosure());

    public FrameVoiLutSequenceNode(int depth) {
        super(depth, TAGS);
    }
}
