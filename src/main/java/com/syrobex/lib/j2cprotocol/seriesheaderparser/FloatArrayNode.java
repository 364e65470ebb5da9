/*
 * A StringArrayNode whose element value is its collected strings converted to doubles and then
 * narrowed to a float array.
 */
package com.syrobex.lib.j2cprotocol.seriesheaderparser;

import com.syrobex.lib.imaging.series.SeriesHeaderMissingValueException;
import com.syrobex.lib.j2cprotocol.XmlSeriesHeaderUtils;

public class FloatArrayNode extends StringArrayNode {

    /**
     * A factory that DicomElementNode can use to build a FloatArrayNode at a given depth.
     */
    public static final DicomElementNode.AbstractTagNodeCreator CREATOR = new DicomElementNode.AbstractTagNodeCreator() {

        @Override
        public AbstractTagNode create(int depth) {
            return new FloatArrayNode(depth);
        }
    };

    public FloatArrayNode(int depth) {
        super(depth);
    }

    @Override
    public Object getElementValue() throws SeriesHeaderMissingValueException {
        return XmlSeriesHeaderUtils.convertDoublesToFloats(XmlSeriesHeaderUtils.getDoubleArray(getValues()));
    }

}
