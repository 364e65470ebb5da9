package com.syrobex.rwl.integration.multimethodreporting.template;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import StringUtilities.StringCheck;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.multimethodreporting.lib.CdaToHtmlTransformer;
import com.syrobex.multimethodreporting.lib.CdaToHtmlTransformerException;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.tableutils.Modality;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.tableutils.Organization;
import com.syrobex.rwl.integration.multimethodreporting.template.persist.TemplateAssociation;

import java.util.Iterator;
import java.util.List;

public class ManageTemplateUtils {
	
	public static final String MODALITY = WorklistScheduledProcedureStep.Modality.getName();
	
	public static final String ORGANIZATION_CODE = WorklistOrder.OrganizationCode.getName();
	
	private static final String PROCEDURE_DESCRIPTION = WorklistRequestedProcedure.StudyDescription.getName();
	
	/**
	 * Modality.ALL_MODALITY maps to no term, so setting it removes any modality filter from the
	 * match clause.
	 */
	private static final TemplateRowConvertor TEMPLATE_ROW_MODALITY_CONVERTOR = new TemplateRowConvertor() {
		@Override
		public Modality extractTermValue(TemplateAssociation templateAssociation) {
			return Modality.forName(getTermValue(templateAssociation, MODALITY));
		}

		@Override
		public Term convertToTerm(Object value) {
			return convertToTerm((Modality) value);
		}
		
		public Term convertToTerm(Modality modality) {
			if (modality == Modality.ALL_MODALITY) {
				return null;
			}
			return new Term(MODALITY, Operator.EQUALS, modality.getCode());
		}
	};
	
	/**
	 * Organization.ALL_ORGANIZATION maps to no term, so setting it removes any organization
	 * filter.
	 */
	private static final TemplateRowConvertor TEMPLATE_ROW_ORGANIZATION_CONVERTOR = new TemplateRowConvertor() {
		@Override
		public Organization extractTermValue(TemplateAssociation templateAssociation) {
			return Organization.forName(getTermValue(templateAssociation, ORGANIZATION_CODE));
		}

		@Override
		public Term convertToTerm(Object value) {
			return convertToTerm((Organization) value);
		}
		
		public Term convertToTerm(Organization organization) {
			if (organization == Organization.ALL_ORGANIZATION) {
				return null;
			}
			return new Term(ORGANIZATION_CODE, Operator.EQUALS, organization.getCode());
		}
	};
	
	/**
	 * Fills the preview content of each {@link MultiModalTemplatePreview} with its template transformed to HTML.
	 * 
	 * @param cdaToHtmlTransformer
	 *            transforms the CDA template into an HTML string
	 * @param multiModalTemplatePreviewList
	 *            list of templates to fill up with transformed content
	 */
	public static void fillTemplatePreviews(CdaToHtmlTransformer cdaToHtmlTransformer,
			List multiModalTemplatePreviewList) {
		for (Iterator templateIter = multiModalTemplatePreviewList.iterator(); templateIter.hasNext();) {
			MultiModalTemplatePreview mmtPreview = (MultiModalTemplatePreview) templateIter.next();

			try {
				// A failing template keeps a null preview content and the loop continues with the
				// remaining templates.
				String htmlContent = cdaToHtmlTransformer.transform(mmtPreview.getTemplateContent());
				mmtPreview.setPreviewContent(htmlContent);
			} catch (CdaToHtmlTransformerException e) {
				DebugUtilities.printException("Failed to convert template [" + mmtPreview.getTemplateId() + "]. "
						+ "This template will not be used by the template matcher.", e);
			}
		}
	}
	
	public static Modality getModality(TemplateAssociation templateAssociation) {
		return (Modality) TEMPLATE_ROW_MODALITY_CONVERTOR.extractTermValue(templateAssociation);
	}
	
	public static void setModality(TemplateAssociation templateAssociation, Modality newModality) {
		replaceTerm(templateAssociation, MODALITY, TEMPLATE_ROW_MODALITY_CONVERTOR.convertToTerm(newModality));
	}
	
	public static String getProcedureDescription(TemplateAssociation templateAssociation) {
		return getTermValue(templateAssociation, PROCEDURE_DESCRIPTION);
	}
	
	public static void setProcedureDescription(TemplateAssociation templateAssociation,
			String newProcedureDescription) {
		Term term = null;
		// A blank or null description produces no term, which clears the description filter.
		if (!StringCheck.isStringBlank(newProcedureDescription)) {
			// CONTAINSANY matches descriptions containing the text, unlike the exact EQUALS used
			// for modality and organization.
			term = new Term(PROCEDURE_DESCRIPTION, Operator.CONTAINSANY, newProcedureDescription);
		}
		replaceTerm(templateAssociation, PROCEDURE_DESCRIPTION, term);
	}
	
	public static Organization getOrganization(TemplateAssociation templateAssociation) {
		return (Organization) TEMPLATE_ROW_ORGANIZATION_CONVERTOR.extractTermValue(templateAssociation);
	}
	
	public static void setOrganization(TemplateAssociation templateAssociation, Organization newOrganization) {
		replaceTerm(templateAssociation, ORGANIZATION_CODE, TEMPLATE_ROW_ORGANIZATION_CONVERTOR.convertToTerm(newOrganization));
	}
	
	/**
	 * Removes the previous Term having the provided attribute and adds the new term.
	 * 
	 * @param templateAssociation
	 *            the association whose first match clause is updated
	 * @param attribute
	 *            the attribute of the terms to remove
	 * @param newTerm
	 *            the term to add, ignored if null or with a blank value
	 */
	private static void replaceTerm(TemplateAssociation templateAssociation, String attribute, Term newTerm) {
		// Only the first clause is read or changed; any further clauses are left as they are.
		Clause matchClause = getClause(templateAssociation);

		// Remove the current term for this attribute, if any
		for (Iterator termIter = matchClause.termIterator(); termIter.hasNext();) {
			Term term = (Term) termIter.next();
			if (attribute.equals(term.getAttribute())) {
				DebugUtilities.printTrace("Removing current [" + term.getAttribute() + "] match term");
				// Removes every term with this attribute, not just the first, so duplicates are
				// cleared too.
				termIter.remove();
			}
		}
		// And add the new one
		if (newTerm != null && !StringCheck.isStringBlank(newTerm.getValue())) {
			matchClause.addTerm(newTerm);
		}
	}
	
	private static Clause getClause(TemplateAssociation templateAssociation) {
		Match templateMatch = templateAssociation.getMatch();
		// Creates an empty first clause on demand so setters work on associations that have no
		// clause yet.
		if (templateMatch.getNumberOfClauses() == 0) {
			templateMatch.addClause(new Clause());
		}
		return templateMatch.getClause(0);
	}
	
	private static String getTermValue(TemplateAssociation templateAssociation, String attribute) {
		if (templateAssociation == null) {
			return null;
		}
		String matchTermValue = null;
		Match match = templateAssociation.getMatch();
		if(match.getClauseList().isEmpty()) {
			return null;
		}
		// get term value from the first clause
		Clause clause = match.getClause(0);

		List termList = clause.getTermList();
		for (Iterator termIter = termList.iterator(); termIter.hasNext();) {
			Term term = (Term) termIter.next();
			// Returns the first matching term's value; a later duplicate is ignored, and null is
			// returned when none matches.
			if (attribute.equals(term.getAttribute())) {
				matchTermValue = term.getValue();
				DebugUtilities.printDebug("Found value: [" + matchTermValue + "] for attribute: [" + attribute + "]");
				break;
			}
		}
		return matchTermValue;
	}

	/**
	 * Used to convert {@link Term} information into another object and back into a {@link Term}.
	 */
	public interface TemplateRowConvertor {
		
		/**
		 * Extract the value of the {@link Term} and convert it into another object type.
		 * 
		 * @param templateAssociation
		 *            a {@link TemplateAssociation} used to extract the {@link Term} information
		 */
		public abstract Object extractTermValue(TemplateAssociation templateAssociation);

		/**
		 * Create a {@link Term} used to update the model from the new value provided.
		 * 
		 * @param newValue
		 *            {@link Term} value to retrieve the value from
		 */
		public abstract Term convertToTerm(Object newValue);
	}
}
