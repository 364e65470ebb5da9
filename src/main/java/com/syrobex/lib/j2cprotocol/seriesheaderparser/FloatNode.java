/*
 * A StringNode whose element value is its text converted to a float by XmlSeriesHeaderUtils.
 */
package com.syrobex.lib.j2cprotocol.seriesheaderparser;

import com.syrobex.lib.imaging.series.SeriesHeaderMissingValueException;
import com.syrobex.lib.j2cprotocol.XmlSeriesHeaderUtils;

public class FloatNode extends StringNode {

    /**
     * A factory that DicomElementNode can use to build a FloatNode at a given depth.
     */
    public static final DicomElementNode.AbstractTagNodeCreator CREATOR = new DicomElementNode.AbstractTagNodeCreator() {

        @Override
        public AbstractTagNode create(int depth) {
            return new FloatNode(depth);
        }
    };

    public FloatNode(int depth) {
        super(depth);
    }

    @Override
    public Object getElementValue() throws SeriesHeaderMissingValueException {
        return XmlSeriesHeaderUtils.convertStringToFloat(getValue());
    }
}
