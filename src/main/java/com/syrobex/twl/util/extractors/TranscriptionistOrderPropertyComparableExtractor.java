/*
 * Exposes one property of an item's first order metadata as its comparable value. The constructor
 * rejects properties whose value class is not Comparable, so the cast in extractValue relies on
 * that check made once up front.
 */
package com.syrobex.twl.util.extractors;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistOrderMetadata;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistOrderMetadata.TranscriptionistOrderProperty;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.datamodels.transcriptionistworklist.util.TranscriptionistWorklistItemUtils;

public class TranscriptionistOrderPropertyComparableExtractor implements TranscriptionistWorklistItemComparableExtractor {

    private TranscriptionistOrderProperty mProperty;

    public TranscriptionistOrderPropertyComparableExtractor(TranscriptionistOrderProperty property) {
        super();
        mProperty = property;
        // isAssignableFrom checks the declared value class; a String-valued property passes, while
        // a property typed as a non-Comparable class throws IllegalArgumentException here, before
        // any item is read.
        if (!Comparable.class.isAssignableFrom(mProperty.getValueClass())) {
            throw new IllegalArgumentException("Model property " + property.getName() + " of type "
                + property.getValueClass() + " must be Comparable to use this extractor");
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Comparable extractValue(TranscriptionistWorklistItem item) {
        // A null item gives null; otherwise only the first order's metadata is consulted.
        if (item == null) {
            return null;
        }
        TranscriptionistOrderMetadata order = TranscriptionistWorklistItemUtils.getFirstOrderMetadata(item);
        return (Comparable)order.getProperty(mProperty);
    }

}
