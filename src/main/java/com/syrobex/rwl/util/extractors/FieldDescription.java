/*
 * Pairs a label with an Extractor so a caller can read an object's value as text. A null extracted
 * value becomes an empty string; any other value becomes its toString().
 */
package com.syrobex.rwl.util.extractors;

import com.syrobex.lib.guiutilities.table.generic.Extractor;

public class FieldDescription {

    private String mLabel;
    private Extractor mExtractor;

    public FieldDescription(Extractor extractor, String label) {
        mLabel = label;
        mExtractor = extractor;
    }

    public String extractStringValue(Object object) {
        Object value = mExtractor.extractValue(object);
        String stringValue = (value == null) ? "" : value.toString();
        return stringValue;
    }

    public String getLabel() {
        return mLabel;
    }
}
