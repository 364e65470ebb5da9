/*
 * Produces an order's study description text by reading StudyDescription from each requested
 * procedure. It then drops blank and duplicate descriptions and joins the rest with ", " in
 * first-seen order. The formatting is a separate public static method, so an existing list of
 * descriptions can be formatted the same way.
 */
package com.syrobex.rwl.util.extractors;

import StringUtilities.StringJoin;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class WorklistOrderDescriptionExtractor implements WorklistOrderExtractor {

    @Override
    public String extractValue(WorklistOrder order) {
        return extractStudyDescription(order);
    }

    public static String extractStudyDescription(WorklistOrder order) {
        Collection requestedProcedures = order.getRequestedProcedures();
        if (requestedProcedures == null || requestedProcedures.size() == 0) {
            // Returns null for a missing or empty procedure list. Procedures whose descriptions
            // are all blank instead yield the join of an empty set.
            return null;
        }
        List<String> studyDescriptions = new ArrayList<>();
        for (Iterator rpIter = requestedProcedures.iterator(); rpIter.hasNext();) {
            WorklistRequestedProcedure requestedProcedure = (WorklistRequestedProcedure) rpIter.next();
            String studyDescription = (String) requestedProcedure.getProperty(WorklistRequestedProcedure.StudyDescription);
            // Null and blank descriptions are kept here; formatStudyDescriptions filters them out
            // later.
            studyDescriptions.add(studyDescription);
        }
        return formatStudyDescriptions(studyDescriptions);
    }

    public static String formatStudyDescriptions(List studyDescriptions) {
        // ["Chest", "", "Chest", "Abdomen"] gives "Chest, Abdomen". There is no trimming, so
        // "Chest " and "Chest" stay separate entries.
        LinkedHashSet uniqueDescriptions = new LinkedHashSet();
        for (Iterator iter = studyDescriptions.iterator(); iter.hasNext();) {
            String description = (String) iter.next();
            // isBlank treats null, empty and whitespace-only strings as blank. Every list entry
            // must be a String, or the cast throws.
            if (!StringUtils.isBlank(description)) {
                uniqueDescriptions.add(description);
            }
        }
        return StringJoin.collectionJoin(uniqueDescriptions, ", ");
    }

}
