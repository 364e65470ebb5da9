/*
 * Builds the list of VOI LUTs in a series header. Each VOILUT element opens a new VoiLutNode,
 * later events go to the node opened last, and getVoiLutList converts the nodes in order.
 */
package com.syrobex.lib.j2cprotocol.seriesheaderparser;

import com.syrobex.lib.imaging.series.SeriesHeaderMissingValueException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VoiLutListNode
    extends TagNode {
    public VoiLutListNode() {
        super(4);
        this.mVoiLutTagNodes = new ArrayList<VoiLutNode>();
    }

    public VoiLutListNode(int depth) {
        super(depth);
        this.mVoiLutTagNodes = new ArrayList<VoiLutNode>();
    }

    /**
     * For VOILUT the new node is created and then also receives this same event, which points its
     * own target at itself; VOILUTLIST only returns, and any other element is passed to the
     * current node.
     */
    public void nodeEntered(final String[] stack, int idx) {
        if (stack[idx - 1].equals("VOILUT")) {
            this.mCurrentTag = addVoiLutTagNode(idx + 1);
        }
        if (stack[idx - 1].equals("VOILUTLIST")) {
            return;
        }
        this.mCurrentTag.nodeEntered(stack, idx);
    }

    public void processTagValue(final String[] stack, int idx, String value) {
        this.mCurrentTag.processTagValue(stack, idx, value);
    }

    private VoiLutNode addVoiLutTagNode(int depth) {
        final VoiLutNode voiLutNode = new VoiLutNode(depth);
        this.mVoiLutTagNodes.add(voiLutNode);
        return voiLutNode;
    }

    public List getVoiLutList() throws SeriesHeaderMissingValueException {
        final List voiLuts = new ArrayList();
        // Entries whose getVoiLut returns null are skipped; a parse failure in any entry
        // propagates, and then no list is returned.
        for (final VoiLutNode tagNode : this.mVoiLutTagNodes) {
            final VoiLut voiLut = tagNode.getVoiLut();
            if (voiLut != null) {
                voiLuts.add(voiLut);
            }
        }
        return Collections.unmodifiableList((List<?>)voiLuts);
    }

    private final List<VoiLutNode> mVoiLutTagNodes;
    private VoiLutNode mCurrentTag;
}
