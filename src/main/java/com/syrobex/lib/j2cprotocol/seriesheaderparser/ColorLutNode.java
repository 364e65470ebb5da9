/*
 * Collects one colour LUT element at a fixed depth of 5, keeping descriptor values in a separate
 * depth-6 node and data values as simple tags on itself. nodeEntered picks which node receives the
 * following values, so each value lands wherever the most recent DESCRIPTOR, own-tag or DATA entry
 * pointed.
 */
package com.syrobex.lib.j2cprotocol.seriesheaderparser;

import com.syrobex.lib.imaging.series.SeriesHeaderMissingValueException;

public class ColorLutNode extends TagNode {

    private final String mTagName;
    private TagNode mLutDescriptorNode;
    /**
     * This is the target of processTagValue and is set only by nodeEntered, so each value must
     * follow a matching entry.
     */
    private TagNode mCurrentTag;

    public ColorLutNode(String tagName) {
        super(5);
        this.mTagName = tagName;
    }

    @Override
    public void nodeEntered(String[] tagPath, int depth) {
        if (tagPath[depth - 1].equals("DESCRIPTOR")) {
            // Each DESCRIPTOR entry starts a fresh descriptor node and replaces any earlier one.
            mCurrentTag = addLutDescriptorTagNode();
        } else if (tagPath[depth - 1].equals(mTagName) || tagPath[depth - 1].equals("DATA")) {
            mCurrentTag = this;
        }
    }

    @Override
    public void processTagValue(String[] tagPath, int depth, String value) {
        mCurrentTag.saveSimpleTag(tagPath, depth, value);
    }

    private TagNode addLutDescriptorTagNode() {
        mLutDescriptorNode = new TagNode(6);
        return mLutDescriptorNode;
    }

    public int[] getLutDescriptor() throws SeriesHeaderMissingValueException {
        if (mLutDescriptorNode == null) {
            // Returns null when no DESCRIPTOR element was entered.
            return null;
        }
        try {
            return LutUtilities.getLutDescriptor(mLutDescriptorNode);
        } catch (NumberFormatException nfx) {
            throw new SeriesHeaderMissingValueException("Could not parse color lut descriptor: " + nfx.toString());
            // Any missing value will throw a NumberFormatException
        }
    }

    public int[] getLutData() {
        return LutUtilities.extractLutData(getSimpleTag("DATA"));
    }
}
