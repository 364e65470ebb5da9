/*
 * Builds a PatientHistory for an order from two fields, reason for study and relevant clinical
 * information. Each field is read through a RequestedProcedurePropertyOrderExtractor and, unless
 * blank, stripped of html and body tags. The returned object holds the strings computed at call
 * time, so later changes to the order do not reach it.
 */
package com.syrobex.rwl.util.extractors;

import HtmlUtilities.HtmlUtilities;

import StringUtilities.StringCheck;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure.RequestedProcedureProperty;

public class PatientHistoryUtilities {
    /**
     * @return a PatientHistory based on the reason for study and relevant clinical information fields
     */
    public static PatientHistory extractHistory(WorklistOrder order) {
        final String reasonForStudy = extractHistoryProperty(order, WorklistRequestedProcedure.ReasonForStudy);
        final String relevantClinicalInfo = extractHistoryProperty(order,
                WorklistRequestedProcedure.RelevantClinicalInformation);
        return new PatientHistory() {
            final private String mReasonForStudy = reasonForStudy;
            final private String mRelevantClinicalInformation = relevantClinicalInfo;
            @Override
            public String getReasonForStudy() {
                return mReasonForStudy;
            }
            @Override
            public String getRelevantClinicalInfomation() {
                return mRelevantClinicalInformation;
            }
        };
    }

    private static String extractHistoryProperty(WorklistOrder order, RequestedProcedureProperty property) {
        RequestedProcedurePropertyOrderExtractor extractor = new RequestedProcedurePropertyOrderExtractor(property);
        // toString is called directly on the extractor's result, so that extractor must return a
        // non-null value for every order passed here.
        String propertyValue = extractor.extractValue(order).toString();

        // Blank values are returned unchanged and skip the tag stripping.
        if (StringCheck.isStringBlank(propertyValue)) {
            return propertyValue;
        }
        return HtmlUtilities.stripHtmlAndBodyTags(propertyValue);
    }

    /**
     * The clinical reasons given for an order's study.
     */
    public interface PatientHistory {
        String getReasonForStudy();

        String getRelevantClinicalInfomation();
    }
}
