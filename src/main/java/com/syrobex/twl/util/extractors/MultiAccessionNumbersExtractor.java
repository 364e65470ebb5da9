/*
 * Yields all accession numbers of an item's orders, sorted and joined into one string, for display
 * and comparison.
 */
package com.syrobex.twl.util.extractors;

import DataStructures.CollectionUtilities;

import StringUtilities.StringJoin;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;

public class MultiAccessionNumbersExtractor implements TranscriptionistWorklistItemComparableExtractor {

    @Override
    public Comparable extractValue(final TranscriptionistWorklistItem item) {
        // Only this entry point tolerates a null item; the static extract does not check.
        if (item == null) {
            return null;
        }

        return extract(item);
    }

    public static String extract(final TranscriptionistWorklistItem worklistItem) {
        // Accession numbers are collected per order, sorted, then joined with ", ". Orders with
        // "B2" and "A1" give "A1, B2", so the same orders give the same text in any order.
        return StringJoin.collectionJoin(CollectionUtilities.sort(CollectionUtilities.collect(
                worklistItem.getOrderMetadatas(), ExtractorUtils.EXTRACT_ACCESSION_NUMBER)),
                ExtractorUtils.MULTI_ITEMS_SEPARATOR);
    }
}
