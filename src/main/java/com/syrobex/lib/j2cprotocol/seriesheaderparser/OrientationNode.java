/*
 * Builds an image orientation value from two child vector nodes: createTagNode makes a VectorNode
 * one level deeper for a ROWVECTOR or COLUMNVECTOR tag and keeps it, and getElementValue later
 * joins their doubles, row first, into one array. Both children must have been created before the
 * value is read.
 */
package com.syrobex.lib.j2cprotocol.seriesheaderparser;

import com.syrobex.lib.j2cprotocol.XmlSeriesHeaderUtils;

import java.util.Vector;

public class OrientationNode extends AbstractTagNode {

    public static final DicomElementNode.AbstractTagNodeCreator CREATOR = new DicomElementNode.AbstractTagNodeCreator() {
        @Override
        public AbstractTagNode create(final int depth) {
            return new OrientationNode(depth);
        }
    };
    private VectorNode mRowVector = null;
    private VectorNode mColumnVector = null;

    public OrientationNode(final int depth) {
        super(depth);
    }

    @Override
    public Object getElementValue() {
        // Row entries come first, then column entries; e.g. row (1,0,0) and column (0,1,0) give
        // the six-entry array 1,0,0,0,1,0.
        Vector rowVector = mRowVector.getAsDouble();
        rowVector.addAll(mColumnVector.getAsDouble());
        Object[] orientation = XmlSeriesHeaderUtils.doubleVectorToArray(rowVector, rowVector.size());
        return orientation;
    }

    @Override
    public TagNode createTagNode(final String name) {
        VectorNode node = null;
        if ("ROWVECTOR".equals(name)) {
            mRowVector = new VectorNode(mDepth + 1);
            node = mRowVector;
        } else if ("COLUMNVECTOR".equals(name)) {
            mColumnVector = new VectorNode(mDepth + 1);
            node = mColumnVector;
        }
        // Any other child name gives null, and a repeated ROWVECTOR or COLUMNVECTOR replaces the
        // earlier node.
        return node;
    }

}
