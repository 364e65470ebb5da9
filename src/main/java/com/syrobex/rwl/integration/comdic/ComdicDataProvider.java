/*
 * Supplies data for Comdic messages. It looks up a worklist order by accession number through the
 * worklist data service and extracts single fields from it as strings or string lists. Most
 * extractors turn a missing value into an empty string or an empty list rather than null; the
 * priority is returned without such a fallback. The data service is used both for the order query
 * and for the patient class mapping.
 */
package com.syrobex.rwl.integration.comdic;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistPatient;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;
import com.syrobex.lib.desktoputilities.util.WorklistPropertyKey;
import com.syrobex.lib.desktoputilities.util.extractors.ExtractorUtilities;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.dataservice.WorklistDataServiceUtils;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.rwl.util.extractors.PatientClassExtractor;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class ComdicDataProvider {
    private final WorklistDataService mWorklistDataService;

    public ComdicDataProvider(WorklistDataService worklistDataService) {
        mWorklistDataService = worklistDataService;
    }

    /**
     * Queries without reports. ComdicMessageFactory treats a null result as no unique order for
     * that accession number.
     */
    public WorklistOrder getOrder(String accessionNumber) {
        WorklistOrder order = WorklistDataServiceUtils.queryWorklistOrderWithoutReports(mWorklistDataService, accessionNumber);
        return order;
    }

    /**
     * Returns the code of the order's highest-priority key, with no empty-string fallback.
     */
    public String fetchPriority(WorklistOrder order) {
        WorklistPropertyKey priority = WorklistOrderUtils.getOrderHighestPriorityKey(order);
        return priority.getCode();
    }

    public String fetchPatientLocation(WorklistOrder order) {
        checkNotNull(order);
        // The patient is used without a null check, so the order must carry one. A missing
        // location department becomes empty.
        String patientLocation = (String) order.getPatient().getProperty(WorklistPatient.PatientLocationDepartment);
        return Optional.fromNullable(patientLocation).or("");
    }

    public String fetchPatientClass(WorklistOrder order) {
        checkNotNull(order);
        // The extractor is rebuilt on every call with the mapping obtained through the data
        // service. This method returns the human-readable code, while fetchPriority returns the
        // raw code.
        PatientClassExtractor extractor = new PatientClassExtractor(
                WorklistOrderUtils.getPatientClassMapping(mWorklistDataService));
        WorklistPropertyKey patientClass = extractor.extractValue(order);
        if (patientClass == null) {
            return "";
        }
        return patientClass.getHumanReadableCode();
    }

    public String fetchRequestingPhysicianName(WorklistOrder order) {
        checkNotNull(order);
        // Reads the referring doctor property; the message factory writes it under
        // RequestingPhysicianName.
        WorklistPersonName referringDoctor = (WorklistPersonName) order.getProperty(WorklistOrder.ReferringDoctor);
        if (referringDoctor == null) {
            return "";
        }
        return referringDoctor.getFullName();
    }

    public ImmutableList<String> fetchStudyDescriptions(WorklistOrder order) {
        checkNotNull(order);
        // Distinct non-null descriptions. The list keeps the returned set's iteration order, and
        // an order with no descriptions gives an empty list.
        Set<String> descriptions = ExtractorUtilities.collectNonNullDistinctValues(
                WorklistRequestedProcedure.StudyDescription, order.getRequestedProcedures());

        ImmutableList.Builder<String> builder = ImmutableList.<String> builder();
        for (String description : descriptions) {
            builder.add(description);
        }

        return builder.build();
    }

    public ImmutableList<String> fetchModalities(WorklistOrder order) {
        checkNotNull(order);
        Collection<WorklistRequestedProcedure> requestedProcedures = order.getRequestedProcedures();
        // Object-typed because the values are only used through toString. The HashSet merges a
        // modality repeated across procedures, so CT in two procedures appears once, and the list
        // order follows hash order.
        Set<Object> modalities = new HashSet<Object>();
        for (WorklistRequestedProcedure requestedProcedure : requestedProcedures) {
            Collection<WorklistScheduledProcedureStep> steps = requestedProcedure.getScheduledProcedureSteps();
            modalities.addAll(ExtractorUtilities.collectNonNullDistinctValues(
              WorklistScheduledProcedureStep.Modality, steps));
        }

        ImmutableList.Builder<String> builder = ImmutableList.<String> builder();
        for (Object modality : modalities) {
            builder.add(modality.toString());
        }

        return builder.build();
    }


    public String fetchStudyDate(WorklistOrder order) {
        checkNotNull(order);
        Date studyDate = WorklistOrderUtils.getOrderStudyDate(order);
        String result;
        if (studyDate == null) {
            result = "";
        }
        else {
            // Dotted date with seconds and no milliseconds, a different layout from the Voice2Dox
            // timestamps. A missing study date becomes empty.
            String pattern = "yyyy.MM.dd HH:mm:ss";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
            result = simpleDateFormat.format(studyDate);
        }
        return result;
    }

}
