/*
 * Leaf node that keeps one text value, whatever tag it arrives under, and returns it as the
 * element value.
 */
package com.syrobex.lib.j2cprotocol.seriesheaderparser;

import com.syrobex.lib.imaging.series.SeriesHeaderMissingValueException;

public class StringNode extends LeafNode {
    public static final DicomElementNode.AbstractTagNodeCreator CREATOR = new DicomElementNode.AbstractTagNodeCreator() {
        @Override
        public AbstractTagNode create(final int depth) {
            return new StringNode(depth);
        }
    };

    private String mValue;

    public StringNode(final int depth) {
        super(depth);
    }

    @Override
    public final void processTagValue(final String[] path, final int depth, final String value) {
        // Each call overwrites the previous value, so the last one wins.
        mValue = value;
    }

    @Override
    public Object getElementValue() throws SeriesHeaderMissingValueException {
        // A null value, whether never set or passed as null, counts as missing.
        if (getValue() == null) {
            throw new SeriesHeaderMissingValueException();
        }
        return getValue();
    }

    public String getValue() {
        return mValue;
    }

}
