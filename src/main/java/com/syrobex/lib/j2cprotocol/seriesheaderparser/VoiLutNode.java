/*
 * Parses one VOI LUT element. DESCRIPTOR values go into a separate child TagNode, while
 * EXPLANATION and DATA values go into this node; getVoiLut turns both into a VoiLut through
 * LutUtilities.
 */
package com.syrobex.lib.j2cprotocol.seriesheaderparser;

import com.syrobex.lib.imaging.series.SeriesHeaderMissingValueException;

public class VoiLutNode
    extends TagNode {
    public VoiLutNode() {
        super(5);
    }

    public VoiLutNode(int depth) {
        super(depth);
    }

    /**
     * Any other element name keeps the previous target, so values inside DESCRIPTOR stay in the
     * descriptor node until another listed element is entered.
     */
    public void nodeEntered(final String[] stack, int idx) {
        if (stack[idx - 1].equals("DESCRIPTOR")) {
            this.mCurrentTag = addLutDescriptorNode(idx + 1);
        }
        else if (stack[idx - 1].equals("VOILUT") || stack[idx - 1].equals("EXPLANATION") || stack[idx - 1].equals("DATA")) {
            this.mCurrentTag = this;
        }
    }

    public void processTagValue(final String[] stack, int idx, String value) {
        this.mCurrentTag.saveSimpleTag(stack, idx, value);
    }

    private TagNode addLutDescriptorNode(int depth) {
        final TagNode descriptor = new TagNode(depth);
        this.mLutDescriptorNode = descriptor;
        return descriptor;
    }

    public VoiLut getVoiLut() throws SeriesHeaderMissingValueException {
        try {
            return new VoiLut(LutUtilities.getLutDescriptor(this.mLutDescriptorNode), this.getSimpleTag("EXPLANATION"), LutUtilities.extractLutData(this.getSimpleTag("DATA")));
        }
        catch (NumberFormatException e) {
            throw new SeriesHeaderMissingValueException("Could not parse VOI LUT parameters: " + e.toString());
        }
    }

    private TagNode mCurrentTag;
    private TagNode mLutDescriptorNode;
}
