/*
 * Builds one label for each requested procedure of an order. Each label is the procedure's trimmed
 * modalities joined by ", ", then a space, then its title-cased study description with any leading
 * modality code removed. The labels are gathered in a set, so identical labels appear once, and
 * the set is returned sorted by CollectionUtilities. An order with no procedures gets a new empty
 * list.
 */
package com.syrobex.rwl.util.extractors;

import DataStructures.CollectionUtilities;

import StringUtilities.StringJoin;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep;
import com.syrobex.rwl.util.ui.GuiUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ModalityStudyDescriptionExtractor {

    public static List<String> extractModalityStudyDescriptions(WorklistOrder worklistOrder) {
        Collection<WorklistRequestedProcedure> requestedProcedures = worklistOrder.getRequestedProcedures();
        if (requestedProcedures == null || requestedProcedures.isEmpty()) {
            return Lists.newArrayList();
        }
        Set<String> modalityStudyDescriptions = Sets.newLinkedHashSet();
        for (WorklistRequestedProcedure requestedProcedure : requestedProcedures) {
            modalityStudyDescriptions.add(extractModalityStudyDescription(requestedProcedure));
        }
        return CollectionUtilities.sort(modalityStudyDescriptions);
    }

    private static String extractModalityStudyDescription(WorklistRequestedProcedure requestedProcedure) {
        String usStudyDescription = (String)requestedProcedure.getProperty(WorklistRequestedProcedure.StudyDescription);
        // A missing description becomes an empty string, so the label is still built from the
        // modality part.
        if (usStudyDescription == null) {
            usStudyDescription = "";
        }
        Collection<WorklistScheduledProcedureStep> scheduledProcedureSteps = requestedProcedure
                .getScheduledProcedureSteps();
        Set<String> modalities = new HashSet<String>();
        // Modalities from all scheduled steps go into one set, so a code repeated across steps is
        // listed once; null modalities are skipped.
        for (WorklistScheduledProcedureStep step : scheduledProcedureSteps) {
            String modality = (String)step.getProperty(WorklistScheduledProcedureStep.Modality);
            if (modality != null) {
                modalities.add(modality.trim());
            }
        }
        // Each modality in turn may strip a prefix from the description, in the set's iteration
        // order.
        for (String modality : modalities) {
            usStudyDescription = trimModality(usStudyDescription, modality);
        }
        // With modality CT and description "CT head", trimModality leaves "head", and the label
        // becomes "CT" plus a space plus the title-cased "head".
        return StringJoin.collectionJoin(modalities, ", ") + " " + GuiUtils.toTitleCase(usStudyDescription);
    }

    private static String trimModality(String usStudyDescription, String modality) {
        // Descriptions of two characters or fewer, or that trim to fewer than two, are left as they
        // are; this also keeps the two-character substring in range.
        if (usStudyDescription.length() <= 2 || usStudyDescription.trim().length() < 2) {
            return usStudyDescription;
        }
        String upCaseModality = modality;
        // Only the first two characters of the trimmed description are compared,
        // case-insensitively, so a modality code of any other length never matches.
        if (usStudyDescription.trim().substring(0, 2).equalsIgnoreCase(upCaseModality)) {
            // The cut point is where the modality first occurs in the description, plus its
            // length; for example, "MR Brain" with modality MR becomes "Brain".
            usStudyDescription = usStudyDescription.substring(usStudyDescription.indexOf(upCaseModality)
                    + upCaseModality.length()).trim();
        }
        return usStudyDescription;
    }

}
