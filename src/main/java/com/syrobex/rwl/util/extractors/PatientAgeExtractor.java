/*
 * Produces a patient's age as a DicomAgeString by one of two routes, chosen by a flag. The default
 * route asks WorklistOrderUtils to compute the age from the patient and the order. The
 * computed-age route takes the smallest ComputedPatientAge over every scheduled step of every
 * requested procedure, turns it and the birth date into a date with findDate, and measures the age
 * from the birth date to that date. A missing patient, birth date or step age yields null.
 */
package com.syrobex.rwl.util.extractors;

import DateUtilities.DateUtilities;
import DateUtilities.DicomAgeString;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistPatient;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep;
import com.syrobex.datamodels.worklist.util.WorklistOrderUtils;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

public class PatientAgeExtractor implements WorklistOrderComparableExtractor {

    private final boolean mUseComputedPatientAge;

    public PatientAgeExtractor(boolean useComputedPatientAge) {
        mUseComputedPatientAge = useComputedPatientAge;
    }

    public static DicomAgeString extractPatientAge(boolean useComputedPatientAge, WorklistOrder worklistOrder) {
        WorklistPatient patient = worklistOrder.getPatient();
        if (patient == null) {
            return null;
        }
        if (useComputedPatientAge) {
            return computeFromComputedAge(worklistOrder);
        }
        return WorklistOrderUtils.computeAgeInDicomFormat(patient, worklistOrder);
    }

    @Override
    public DicomAgeString extractValue(WorklistOrder worklistOrder) {
        return extractPatientAge(mUseComputedPatientAge, worklistOrder);
    }

    public static DicomAgeString computeFromComputedAge(WorklistOrder worklistOrder) {
        // This public method checks for the patient itself, reading it through the Patient
        // property, so it can be called without going through extractPatientAge.
        WorklistPatient patient = (WorklistPatient)worklistOrder.getProperty(WorklistOrder.Patient);
        if (patient == null) {
            return null;
        }

        Date dob = WorklistOrderUtils.extractDateOfBirth(patient);
        if (dob == null) {
            return null;
        }

        Long age = extractSmallestComputedAge(worklistOrder);

        if (age == null) {
            return null;
        }

        Date studyDate = WorklistOrderUtils.findDate(dob, age);
        return DateUtilities.calculateAge(dob, studyDate);
    }

    public static Long extractSmallestComputedAge(WorklistOrder worklistOrder) {
        Collection<WorklistRequestedProcedure> rps = worklistOrder.getRequestedProcedures();
        // An order with no procedure collection gives null, the same result as one whose steps
        // carry no age.
        if (rps == null) {
            return null;
        }

        Long age = null;
        Iterator<WorklistRequestedProcedure> rpi = rps.iterator();
        while (rpi.hasNext()) {
            WorklistRequestedProcedure rp = rpi.next();
            Collection<WorklistScheduledProcedureStep> steps = rp.getScheduledProcedureSteps();
            for (WorklistScheduledProcedureStep step : steps) {
                Long stepAge = (Long)step.getProperty(WorklistScheduledProcedureStep.ComputedPatientAge);
                // A null is kept only while nothing is stored; after that, only a smaller non-null
                // age replaces the stored one. Step ages null, 40, 38 give 38.
                if ((age == null) || ((stepAge != null) && (stepAge < age))) {
                    age = stepAge;
                }
            }
        }
        return age;
    }

}
