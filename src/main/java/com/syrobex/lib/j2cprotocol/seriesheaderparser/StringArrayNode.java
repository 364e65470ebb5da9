/*
 * Leaf node that collects the text of every VALUE child in arrival order and hands it back as a
 * String array; CREATOR lets a factory build it at any depth.
 */
package com.syrobex.lib.j2cprotocol.seriesheaderparser;

import com.google.common.collect.Lists;
import com.syrobex.lib.imaging.series.SeriesHeaderMissingValueException;

import java.util.List;

public class StringArrayNode extends LeafNode {
    public static final DicomElementNode.AbstractTagNodeCreator CREATOR = new DicomElementNode.AbstractTagNodeCreator() {
        @Override
        public AbstractTagNode create(final int depth) {
            return new StringArrayNode(depth);
        }
    };

    private List mValues = Lists.newArrayList();

    public StringArrayNode(final int depth) {
        super(depth);
    }

    @Override
    public final void processTagValue(final String[] path, final int depth, final String value) {
        if (path[depth - 1].equals("VALUE")) {
            // Null values are added too, and other tag names are ignored.
            mValues.add(value);
        }
    }

    @Override
    public Object getElementValue() throws SeriesHeaderMissingValueException {
        // An empty list counts as missing.
        if (mValues.size() == 0) {
            throw new SeriesHeaderMissingValueException();
        }
        return getValues().toArray(new String[getValues().size()]);
    }
    
    public List getValues()
    {
        // Returns the field itself, so a caller's changes show in later calls.
        return mValues;
    }

}
