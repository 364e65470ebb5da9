/*
 * A StringNode whose element value is its text converted to a double by XmlSeriesHeaderUtils.
 */
package com.syrobex.lib.j2cprotocol.seriesheaderparser;

import com.syrobex.lib.imaging.series.SeriesHeaderMissingValueException;
import com.syrobex.lib.j2cprotocol.XmlSeriesHeaderUtils;

public class DoubleNode extends StringNode {

    /**
     * A factory that DicomElementNode can use to build a DoubleNode at a given depth.
     */
    public static final DicomElementNode.AbstractTagNodeCreator CREATOR = new DicomElementNode.AbstractTagNodeCreator() {

        @Override
        public AbstractTagNode create(int depth) {
            return new DoubleNode(depth);
        }
    };

    public DoubleNode(int depth) {
        super(depth);
    }

    @Override
    public Object getElementValue() throws SeriesHeaderMissingValueException {
        return XmlSeriesHeaderUtils.convertStringToDouble(getValue());
    }
}
