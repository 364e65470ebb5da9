package com.syrobex.lib.j2cprotocol.seriesheaderparser;

/**
 * Shared Functional Groups Sequence of a SOP instance: the functional groups that hold for every
 * frame of it.
 */
public class SharedFunctionalGroupsNode extends DicomSequenceNode {

    /**
     * The functional groups a shared or per-frame functional groups element may hold.
     */
    static final TagDescriptors FUNCTIONAL_GROUPS = new TagDescriptors()
        .add("PLANEORIENTATION", 1850, new PlaneOrientationSequenceNodeClosure())
        .add("PLANEPOSITION", 1849, new PlanePositionSequenceNodeClosure())
        .add("PIXELMEASURES", 1872, new PixelMeasuresSequenceNodeClosure())
        .add("FRAMEVOILUT", 1873, new FrameVoiLutSequenceNodeClosure())
        .add("RESCALE", 1874, new PixelValueTransformSequenceNodeClosure())
        .add("FRAMEANATOMY", 1846, new FrameAnatomySequenceNodeClosure());

    /**
     * The table is static and shared, and getDicomTags lists its tags in the order added, so
     * adding a group changes every node built on FUNCTIONAL_GROUPS.
     */
    public SharedFunctionalGroupsNode(int depth) {
        super(depth, FUNCTIONAL_GROUPS);
    }
}
