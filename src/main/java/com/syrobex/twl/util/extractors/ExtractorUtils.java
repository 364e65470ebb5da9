/*
 * Shared pieces for item extractors: the ", " separator for joined multi-value columns, a Guava
 * Function taking order metadata to its accession number, and a helper that gathers requested
 * procedures across all orders of an item. The procedure Function stays private and is used only
 * by extractProcedures.
 */
package com.syrobex.twl.util.extractors;

import DataStructures.CollectionUtilities;

import com.google.common.base.Function;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistOrderMetadata;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;

import java.util.Collection;
import java.util.List;

public class ExtractorUtils {

    public static final String MULTI_ITEMS_SEPARATOR = ", ";

    /**
     * Public so MultiAccessionNumbersExtractor can collect one accession number per order.
     */
    public static final Function EXTRACT_ACCESSION_NUMBER = new Function<TranscriptionistOrderMetadata, String>() {
        @Override
        public String apply(final TranscriptionistOrderMetadata orderMetadata) {
            return orderMetadata.getAccessionNumber();
        }
    };

    private static final Function EXTRACT_PROCEDURES = new Function<TranscriptionistOrderMetadata, Collection>() {
        @Override
        @SuppressWarnings("unchecked")
        public Collection apply(final TranscriptionistOrderMetadata orderMetadata) {
            return orderMetadata.getRequestedProcedures();
        }
    };

    /**
     * Each order metadata is mapped to its requested procedures with EXTRACT_PROCEDURES through
     * collectIgnoreNull. The resulting collections are flattened into one list.
     */
    @SuppressWarnings("unchecked")
    public static List extractProcedures(final TranscriptionistWorklistItem worklistItem) {
        return CollectionUtilities.flatten(CollectionUtilities.collectIgnoreNull(worklistItem.getOrderMetadatas(),
                EXTRACT_PROCEDURES));
    }

    private ExtractorUtils(){
    }
}
