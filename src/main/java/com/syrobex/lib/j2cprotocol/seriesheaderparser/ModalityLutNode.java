/*
 * Gathers one modality LUT element. nodeEntered chooses where following values go: a fresh
 * descriptor node for DESCRIPTOR, or this node for the LUT element and its DATA, TYPE and
 * EXPLANATION children. processTagValue saves each value there as a simple tag. getModalityLut
 * later parses the descriptor and decodes the data.
 */
package com.syrobex.lib.j2cprotocol.seriesheaderparser;

import com.syrobex.lib.imaging.series.SeriesHeaderMissingValueException;

public class ModalityLutNode extends TagNode {
    private TagNode mCurrentTag;
    private TagNode mLutDescriptorNode;

    public ModalityLutNode() {
        super(4);
    }

    public void nodeEntered(String[] tagStack, int tagLevel) {
        // Any other element name leaves the current target unchanged.
        if (tagStack[tagLevel - 1].equals("DESCRIPTOR")) {
            mCurrentTag = getLutDescriptorNode();
        }
        else if (tagStack[tagLevel - 1].equals("MODALITYLUT") || tagStack[tagLevel - 1].equals("DATA")
                || tagStack[tagLevel - 1].equals("TYPE") || tagStack[tagLevel - 1].equals("EXPLANATION")) {
            mCurrentTag = this;
        }
    }

    public void processTagValue(String[] tagStack, int tagLevel, String value) {
        // Relies on nodeEntered having set mCurrentTag before the first value arrives.
        mCurrentTag.saveSimpleTag(tagStack, tagLevel, value);
    }

    private TagNode getLutDescriptorNode() {
        // Each DESCRIPTOR entry replaces the previously stored descriptor node.
        TagNode node = new TagNode(5);
        mLutDescriptorNode = node;
        return node;
    }

    /**
     * A missing or non-numeric descriptor entry comes out as a missing-value exception, while the
     * explanation and type are passed on as read.
     */
    public ModalityLut getModalityLut() throws SeriesHeaderMissingValueException {
        try {
            return new ModalityLut(LutUtilities.getLutDescriptor(mLutDescriptorNode),
                    getSimpleTag("EXPLANATION"), getSimpleTag("TYPE"),
                    LutUtilities.extractLutData(getSimpleTag("DATA")));
        }
        catch (NumberFormatException e) {
            throw new SeriesHeaderMissingValueException("Could not parse modality LUT parameters: " + e.toString());
        }         
    }
}
