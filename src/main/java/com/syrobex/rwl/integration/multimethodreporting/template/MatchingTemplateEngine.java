package com.syrobex.rwl.integration.multimethodreporting.template;

import DataModels.SearchFramework.OperandLookup;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep;
import com.syrobex.rwl.integration.multimethodreporting.template.persist.TemplateAssociation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Finds the templates whose association matches an order: the association's match names the
 * organization code of the order, the study description of a requested procedure and the modality
 * of its scheduled procedure step (see ManageTemplateUtils).
 */
public class MatchingTemplateEngine {

    /**
     * @param activeAssociations the active template associations, in order of preference
     * @return the associations of the given templates that match one procedure step of the order
     */
    public static MatchingTemplateInformation matchTemplate(WorklistOrder order, List templates,
            Collection activeAssociations) {
        // Keeps the order of activeAssociations, so the result keeps their preference.
        List matching = new ArrayList();
        for (Iterator it = activeAssociations.iterator(); it.hasNext();) {
            TemplateAssociation association = (TemplateAssociation) it.next();
            // An association is skipped when its template is not among the given templates, or
            // when its match has no clauses.
            if (ReportTemplateUtils.getTemplateById(association.getTemplateIdentifier(), templates) != null
                    && !association.getMatch().getClauseList().isEmpty() && matches(order, association)) {
                matching.add(association);
            }
        }
        // The second list is always empty here.
        return new MatchingTemplateInformation(matching, Collections.emptyList());
    }

    private static boolean matches(WorklistOrder order, TemplateAssociation association) {
        for (Iterator procedures = order.getRequestedProcedures().iterator(); procedures.hasNext();) {
            WorklistRequestedProcedure procedure = (WorklistRequestedProcedure) procedures.next();
            List steps = procedure.getScheduledProcedureSteps();
            // A procedure without steps is still tested once with a null step. Organization and
            // study description can then match, while the modality reads as null.
            if (steps == null || steps.isEmpty()) {
                steps = Collections.singletonList(null);
            }
            for (Iterator it = steps.iterator(); it.hasNext();) {
                if (association.getMatch().isSatisfied(order,
                        new OrderOperandLookup(procedure, (WorklistScheduledProcedureStep) it.next()))) {
                    // One matching procedure and step pair is enough.
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads an attribute from the order, the requested procedure or the step, whichever holds it.
     */
    private static class OrderOperandLookup implements OperandLookup {
        private final WorklistRequestedProcedure mProcedure;
        private final WorklistScheduledProcedureStep mStep;

        OrderOperandLookup(WorklistRequestedProcedure procedure, WorklistScheduledProcedureStep step) {
            mProcedure = procedure;
            mStep = step;
        }

        public String lookupAttribute(String attribute, Object subject) {
            Object value = null;
            if (attribute.equals(ManageTemplateUtils.ORGANIZATION_CODE)) {
                // The organization comes from the subject passed to isSatisfied, which must be a
                // WorklistOrder.
                value = ((WorklistOrder) subject).getProperty(WorklistOrder.OrganizationCode);
            } else if (attribute.equals(WorklistRequestedProcedure.StudyDescription.getName())) {
                value = mProcedure.getProperty(WorklistRequestedProcedure.StudyDescription);
            } else if (attribute.equals(ManageTemplateUtils.MODALITY) && mStep != null) {
                value = mStep.getProperty(WorklistScheduledProcedureStep.Modality);
            }
            // Any other attribute, or an absent property, yields null.
            return value == null ? null : value.toString();
        }

        /**
         * Values are taken as they are, and every attribute and value counts as supported.
         */
        public String lookupValue(String attribute, String value) {
            return value;
        }

        public boolean isSupportedAttribute(String attribute) {
            return true;
        }

        public boolean isSupportedValue(String attribute, String value) {
            return true;
        }
    }
}
