/*
 * Converts the patient-age column filter, selected as a single SearchDateItem, into a query match
 * on the computed patient age and into a saved preference term. On the wire ALL_AGES gives no
 * match, OVER_18_YEARS gives age at least the 18-year value and UNDER_18_YEARS gives age below it,
 * and any other item throws. Preferences store the item id under a fixed placeholder attribute,
 * and restoring checks that attribute before resolving the id back to the item.
 */
package com.syrobex.rwl.todo.filtering;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep;
import com.syrobex.datamodels.worklist.util.WorklistOrderUtils;
import com.syrobex.lib.desktoputilities.filtering.ColumnFilterMatchConverter;
import com.syrobex.lib.desktoputilities.filtering.SearchDateItem;
import com.syrobex.lib.guiutilities.table.filtering.ColumnFilterDefinition;
import com.syrobex.lib.guiutilities.table.filtering.MatchConverterLookup;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;

import java.util.List;

public class PatientAgeColumnFilterConverter extends ColumnFilterMatchConverter {

	/**
	 * Written as the attribute of every saved term in place of a real property name;
	 * convertFromPreferences rejects any stored term whose attribute differs.
	 */
	private static final String PATIENT_AGE_PROPERTY_PLACEHOLDER = "[PATIENT_AGE_PROPERTY]";

	private final GenericTableColumn mColumn;

	public PatientAgeColumnFilterConverter(GenericTableColumn column) {
		mColumn = column;
	}

	@Override
	public Match convertToWireMatch(List selectedObjects, MatchConverterLookup matchConverterLookup) {
		SearchDateItem searchDateItem = extractSearchDateItem(selectedObjects);
		// ALL_AGES returns null, so no age condition reaches the wire.
		if (searchDateItem.equals(SearchDateItem.ALL_AGES)) {
			return null;
		}

		if (searchDateItem.equals(SearchDateItem.OVER_18_YEARS)) {
			return over18Years();
		}

		if (searchDateItem.equals(SearchDateItem.UNDER_18_YEARS)) {
			return under18Years();
		}

		// Items that are not age choices, such as the date entries of SearchDateItem, end here.
		throw new IllegalArgumentException("Unsupported search date " + searchDateItem);
	}

	/**
	 * Uses the same WorklistOrderUtils.toAge(18, 0) value as under18Years with GREATEREQUAL
	 * against LESS, so the two filters meet at that value without gap or overlap; an age equal to
	 * it counts as over 18.
	 */
	private Match over18Years() {
		Term term = new Term(
				WorklistScheduledProcedureStep.ComputedPatientAge.getName(),
				Operator.GREATEREQUAL,
				Term.getValueFromLong(WorklistOrderUtils.toAge(18, 0))
		);

		return new Match(new Clause(term));
	}

	private Match under18Years() {
		Term term = new Term(
				WorklistScheduledProcedureStep.ComputedPatientAge.getName(),
				Operator.LESS,
				Term.getValueFromLong(WorklistOrderUtils.toAge(18, 0))
		);

		return new Match(new Clause(term));
	}

	@Override
	public Match convertToPreferenceMatch(List selectedObjects) {
		SearchDateItem searchDateItem = extractSearchDateItem(selectedObjects);

		Term term = new Term(
				PATIENT_AGE_PROPERTY_PLACEHOLDER,
				Operator.GREATEREQUAL,
				searchDateItem.getId()
		);
		// Unlike the wire match, any SearchDateItem is saved here, ALL_AGES included, as its id.
		return new Match(new Clause(term));
	}

	@Override
	public ColumnFilterDefinition convertFromPreferences(Match match, MatchConverterLookup matchConverterLookup) {
		Term clauseTerm = getAndAssertSingleTerm(match);
		String property = clauseTerm.getAttribute();
		if (!property.equals(PATIENT_AGE_PROPERTY_PLACEHOLDER)) {
			throw new IllegalArgumentException("Unsupported term for the " + mColumn + " filter: " + clauseTerm);
		}
		// The value is taken as the item id and resolved back to the SearchDateItem.
		SearchDateItem searchDateItem = SearchDateItem.resolveId(clauseTerm.getValue());
		return new ColumnFilterDefinition(getColumn(), searchDateItem);
	}

	@Override
	public boolean isContextual() {
		return true;
	}

	@Override
	public GenericTableColumn getColumn() {
		return mColumn;
	}

	/**
	 * An instance method rather than static so the error messages can name the column.
	 */
	private SearchDateItem extractSearchDateItem(List selectedObjects) {
		if (selectedObjects.size() != 1) {
			throw new IllegalArgumentException(mColumn + " filter can only process one value. Got: " + selectedObjects);
		}
		Object selectedObject = selectedObjects.get(0);
		if (!(selectedObject instanceof SearchDateItem)) {
			throw new IllegalArgumentException("Does not know how to convert class to " + mColumn + " value: " + selectedObject.getClass());
		}
		return (SearchDateItem) selectedObject;
	}

}
