/*
 * Turns the set of active column filters on a patient order table into one search Match by handing
 * them to a GenericFilterMatchExpressionBuilder set up with one converter per filterable column.
 * The converter list is fixed at construction, so each buildMatch call only passes the active
 * filters and the lookup through to the wrapped builder. The time provider given at construction
 * reaches only the study date converter. The relevant prior column is registered with a converter
 * that yields no match at all.
 */
package com.syrobex.rwl.todo.previewpanel.filtering;

import DataModels.SearchFramework.Match;

import DataStructures.CollectionUtilities;

import TimeUtilities.TimeProvider;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep;
import com.syrobex.lib.desktoputilities.filtering.ColumnFilterMatchConverter;
import com.syrobex.lib.desktoputilities.filtering.GenericFilterMatchExpressionBuilder;
import com.syrobex.lib.desktoputilities.filtering.StudyDateColumnFilterConverter;
import com.syrobex.lib.guiutilities.table.filtering.ColumnFilterDefinition;
import com.syrobex.lib.guiutilities.table.filtering.MatchConverterLookup;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;
import com.syrobex.rwl.todo.previewpanel.PatientOrderColumn;

import java.util.List;
import java.util.Set;

/**
 * Makes a Match from the filters applied to a PatientOrder table.
 *
 * It is a facade over a GenericFilterMatchExpressionBuilder using particular ClientColumnFilterExpression conversions
 * That correspond to the columns in the PatientOrderTableStructure
 */
public class PatientOrderFilterMatchExpressionBuilder {
	/**
	 * Built once in the constructor and never replaced; every buildMatch call shares it.
	 */
	private final GenericFilterMatchExpressionBuilder mBuilder;

	public PatientOrderFilterMatchExpressionBuilder() {
		// Delegates with TimeProvider.DEFAULT as the clock handed on to the study date converter.
		this(TimeProvider.DEFAULT);
	}

	public PatientOrderFilterMatchExpressionBuilder(final TimeProvider timeProvider) {
		mBuilder = new GenericFilterMatchExpressionBuilder(
			createConverters(timeProvider),
			null
		) {
			// Overridden to return the wire match unchanged, so the builder adds no further
			// constraint on top of what the column converters produce.
			@Override
			public Match addWireConstraint(final Match wireMatch, final MatchConverterLookup lookup) {
				return wireMatch;
			}
		};
	}

	public Match buildMatch(final Set activeFilters, final MatchConverterLookup lookup) {
		// The result is whatever buildWireMatch assembles from the converters registered for the
		// columns of the active filters.
		return mBuilder.buildWireMatch(activeFilters, lookup);
	}

	private static List createConverters(final TimeProvider timeProvider) {
		// Each entry ties one PatientOrderColumn to the worklist property its filter values are
		// matched against. The list is built per instance, so each builder gets its own study date
		// converter bound to its own time provider.
		return CollectionUtilities.finalList(
			GenericFilterMatchExpressionBuilder.containsAnyConverter(
				PatientOrderColumn.STUDY_DESCRIPTION,
				WorklistRequestedProcedure.StudyDescription
			),
			GenericFilterMatchExpressionBuilder.exactlyInConverter(
				PatientOrderColumn.MODALITY,
				WorklistScheduledProcedureStep.Modality
			),
			GenericFilterMatchExpressionBuilder.exactlyInCollectionConverter(
				PatientOrderColumn.BODY_PART,
				WorklistOrder.BodyPartList
			),
			new StudyDateColumnFilterConverter(
				timeProvider,
				PatientOrderColumn.STUDY_DATE
			),
			/*
			 * The relevant prior filter sends nothing through the match,
			 * so it is not applied on the server side.
			 */
			createNullColumnFilterConverter(PatientOrderColumn.RELEVANT_PRIOR)
		);
	}

	/**
	 * This is a <code>ColumnFilterMatchConverter</code> that does nothing.
	 */
	private static ColumnFilterMatchConverter createNullColumnFilterConverter(final GenericTableColumn column) {
		// Every conversion returns null and isContextual is false, so the column can be registered
		// with the builder without adding anything to the wire or preference match.
		return new ColumnFilterMatchConverter() {

			@Override
			public Match convertToWireMatch(
				final List filterValues,
				final MatchConverterLookup matchConverterLookup
			) {
				return null;
			}

			@Override
			public ColumnFilterDefinition convertFromPreferences(
				final Match match,
				final MatchConverterLookup lookup
			) {
				return null;
			}

			@Override
			public GenericTableColumn getColumn() {
				return column;
			}

			@Override
			public Match convertToPreferenceMatch(final List colvalues) {
				return null;
			}

			@Override
			public boolean isContextual() {
				return false;
			}
		};
	}
}
