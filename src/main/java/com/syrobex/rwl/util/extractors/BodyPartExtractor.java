/*
 * Turns an order's body-part list into display text. extractBodyPartsList skips entries
 * StringCheck reports as blank, trims the rest, removes duplicates through a set and sorts them
 * with CollectionUtilities. extractValue then joins that result with a comma and a space.
 */
package com.syrobex.rwl.util.extractors;

import DataStructures.CollectionUtilities;

import StringUtilities.StringCheck;
import StringUtilities.StringJoin;

import com.syrobex.datamodels.worklist.WorklistOrder;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class BodyPartExtractor implements WorklistOrderComparableExtractor {

    @Override
    public String extractValue(WorklistOrder order) {
        Collection<String> bodyParts = extractBodyPartsList(order);
        return StringJoin.collectionJoin(bodyParts, ", ");
    }

    public Collection<String> extractBodyPartsList(WorklistOrder order) {
        Collection<String> bodyPartList = (Collection<String>)order.getProperty(WorklistOrder.BodyPartList);
        if (bodyPartList == null) {
            // An order with no body-part property gets an empty collection instead of null.
            return Collections.emptyList();
        }
        // Trimming happens before insertion, so " Chest" and "Chest" become one entry.
        Set<String> trimmedBodyScanned = new HashSet<String>();
        for (String bodyPart : bodyPartList) {
            if (!StringCheck.isStringBlank(bodyPart)) {
                trimmedBodyScanned.add(bodyPart.trim());
            }
        }
        return CollectionUtilities.sort(trimmedBodyScanned);
    }

}
