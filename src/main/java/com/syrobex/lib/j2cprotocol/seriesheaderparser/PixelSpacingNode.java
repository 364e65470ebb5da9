package com.syrobex.lib.j2cprotocol.seriesheaderparser;

import com.syrobex.lib.imaging.series.SeriesHeaderMissingValueException;
import com.syrobex.lib.j2cprotocol.XmlSeriesHeaderUtils;

/**
 * Pixel spacing from its ROW and COLUMN children, as the two values of the DICOM element (row
 * spacing first).
 */
public class PixelSpacingNode extends LeafNode {
    private String mRowSpacing;
    private String mColumnSpacing;

    public PixelSpacingNode(int depth) {
        super(depth);
    }

    @Override
    public void processTagValue(String[] path, int depth, String value) {
        // path[depth - 1] names the element that holds the value. Children other than ROW and
        // COLUMN are ignored, and a repeated one replaces the earlier value.
        String tag = path[depth - 1];
        if ("ROW".equals(tag)) {
            mRowSpacing = value;
        } else if ("COLUMN".equals(tag)) {
            mColumnSpacing = value;
        }
    }

    @Override
    public Object getElementValue() throws SeriesHeaderMissingValueException {
        // Both values are converted on every read. If either is missing or unparsable the whole
        // pair fails, and DicomElementNode then reports null.
        return new Object[] { XmlSeriesHeaderUtils.convertStringToFloat(mRowSpacing),
            XmlSeriesHeaderUtils.convertStringToFloat(mColumnSpacing) };
    }
}
