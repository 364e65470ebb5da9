package com.syrobex.lib.j2cprotocol.seriesheaderparser;

import com.syrobex.lib.imaging.series.SeriesHeaderMissingValueException;
import com.syrobex.lib.j2cprotocol.SequenceUtilities;

import java.util.Collections;

/**
 * VOI LUT Sequence of one VOILUT element: its DESCRIPTOR, EXPLANATION and DATA children make the
 * single item.
 */
public class VoiLutSequenceNode extends AbstractTagNode {
    private final VoiLutNode mVoiLutNode;

    public VoiLutSequenceNode(int depth) {
        super(depth);
        mVoiLutNode = new VoiLutNode(depth);
    }

    @Override
    public TagNode createTagNode(String tagName) {
        // No child node is created: every child is fed to the one VoiLutNode through the callbacks
        // below.
        return null;
    }

    @Override
    public void nodeEntered(String[] tagPath, int depth) {
        // Passed through with the depth unchanged; the VoiLutNode was built with this node's depth
        // as well.
        mVoiLutNode.nodeEntered(tagPath, depth);
    }

    @Override
    public void processTagValue(String[] tagPath, int depth, String value) {
        mVoiLutNode.processTagValue(tagPath, depth, value);
    }

    @Override
    public void nodeLeft(String[] tagPath, int depth) {
        // the VOI LUT node keeps its own place
    }

    @Override
    public Object getElementValue() throws SeriesHeaderMissingValueException {
        // Always a one-item list, since every child of this element went to the same VoiLutNode.
        return SequenceUtilities.getVoiLutSequence(Collections.singletonList(mVoiLutNode.getVoiLut()));
    }
}
