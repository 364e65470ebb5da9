/*
 * A DicomElementNode whose element value is the result of getDicomValueAccessors, not a single
 * parsed value.
 */
package com.syrobex.lib.j2cprotocol.seriesheaderparser;

import com.syrobex.lib.imaging.series.SeriesHeaderMissingValueException;

public class DicomSequenceNode extends DicomElementNode {

    public DicomSequenceNode(int depth, TagDescriptors tags) {
        super(depth, tags);
    }

    @Override
    public Object getElementValue() throws SeriesHeaderMissingValueException {
        return getDicomValueAccessors();
    }
}
