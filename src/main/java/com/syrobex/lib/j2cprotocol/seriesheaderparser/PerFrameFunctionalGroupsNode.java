package com.syrobex.lib.j2cprotocol.seriesheaderparser;

/**
 * Per-frame Functional Groups Sequence item of one image: the functional groups of its frame.
 */
public class PerFrameFunctionalGroupsNode extends DicomSequenceNode {

    public PerFrameFunctionalGroupsNode(int depth) {
        // This item uses the descriptor table of the shared functional groups, so both recognise
        // the same groups.
        super(depth, SharedFunctionalGroupsNode.FUNCTIONAL_GROUPS);
    }
}
