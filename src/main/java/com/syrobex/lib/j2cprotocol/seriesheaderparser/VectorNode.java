/*
 * Collects the X, Y and Z child values of one header element as strings in a three-slot array and
 * converts them to a double array on request; the static CREATOR lets the element dispatcher build
 * an instance for a given depth.
 */
package com.syrobex.lib.j2cprotocol.seriesheaderparser;

import com.syrobex.lib.imaging.series.SeriesHeaderMissingValueException;
import com.syrobex.lib.j2cprotocol.XmlSeriesHeaderUtils;

import java.util.Vector;

public class VectorNode
    extends LeafNode {
    public VectorNode(int depth) {
        super(depth);
    }

    /**
     * stack[idx - 1] names the element whose text is value; tags other than X, Y and Z are
     * ignored, a missing one leaves its slot null, and a repeated one overwrites the slot.
     */
    public void processTagValue(final String[] stack, int idx, String value) {
        final String tag = stack[idx - 1];
        if (tag.equals("X")) {
            this.mVector[0] = value;
        }
        else if (tag.equals("Y")) {
            this.mVector[1] = value;
        }
        else if (tag.equals("Z")) {
            this.mVector[2] = value;
        }
    }

    public Object getElementValue() throws SeriesHeaderMissingValueException {
        final Vector asDouble = getAsDouble();
        return XmlSeriesHeaderUtils.doubleVectorToArray(asDouble, asDouble.size());
    }

    public Vector getAsDouble() {
        return XmlSeriesHeaderUtils.getVector(this.mVector);
    }

    private String[] mVector = new String[3];
    public static final DicomElementNode.AbstractTagNodeCreator CREATOR = new DicomElementNode.AbstractTagNodeCreator() {
        public AbstractTagNode create(final int depth) {
            return new VectorNode(depth);
        }
    };
}
