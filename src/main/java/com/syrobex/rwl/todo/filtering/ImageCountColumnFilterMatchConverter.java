/*
 * Converts the image-count column filter between a table selection and search matches. The one
 * supported selection is a list holding only Boolean.TRUE, which becomes a single term requiring
 * the remote image count to be greater than "0". The wire and preference forms are the same match,
 * and reading preferences back accepts only that exact term and restores a TRUE selection.
 */
package com.syrobex.rwl.todo.filtering;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.lib.desktoputilities.filtering.ColumnFilterMatchConverter;
import com.syrobex.lib.guiutilities.table.filtering.ColumnFilterDefinition;
import com.syrobex.lib.guiutilities.table.filtering.MatchConverterLookup;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;

import java.util.List;

public class ImageCountColumnFilterMatchConverter extends ColumnFilterMatchConverter {
	private final GenericTableColumn mAssociatedColumn;

	/**
	 * Shared by writing and reading; convertFromPreferences compares stored terms to this constant
	 * with equals, so changing its attribute, operator or value makes previously saved filters
	 * fail to load.
	 */
	private static final Term REMOTE_IMAGE_COUNT_TERM = new Term(
			WorklistRequestedProcedure.RemoteImageCount.getName(), Operator.GREATER, "0");

	public ImageCountColumnFilterMatchConverter(GenericTableColumn associatedColumn) {
		mAssociatedColumn = associatedColumn;
	}

	@Override
	public GenericTableColumn getColumn() {
		return mAssociatedColumn;
	}

	@Override
	public boolean isContextual() {
		return false;
	}

	@Override
	public Match convertToWireMatch(List selectedObjects, MatchConverterLookup matchConverterLookup) {
		// The wire match is the preference match itself; the lookup is not used.
		return convertToPreferenceMatch(selectedObjects);
	}

	@Override
	public Match convertToPreferenceMatch(List selectedObjects) {
		// Exactly one value is allowed: an empty list or two values both throw.
		if (selectedObjects.size() != 1) {
			throw new IllegalArgumentException("IMAGE COUNT filter can only process one value. Got: " + selectedObjects);
		}
		Object selectedObject = selectedObjects.get(0);
		if (!(selectedObject instanceof Boolean)) {
			throw new IllegalArgumentException("IMAGE COUNT filter value requires Boolean value, not "
					+ selectedObject.getClass());
		}
		Boolean isImageCountFiltered = (Boolean) selectedObject;
		// Only the TRUE selection has a term; Boolean.FALSE is rejected rather than producing a
		// "no images" filter.
		if (!isImageCountFiltered) {
			throw new IllegalArgumentException("Unsupported image count filter: " + isImageCountFiltered);
		}

		// One clause with one term, so the match has a single condition.
		return new Match(new Clause(CollectionUtilities.finalList(new Term[]{REMOTE_IMAGE_COUNT_TERM})));
	}

	@Override
	public ColumnFilterDefinition convertFromPreferences(
			Match match,
			MatchConverterLookup lookup) {
		// Any term that differs from the constant in attribute, operator or value is rejected
		// below.
		Term clauseTerm = getAndAssertSingleTerm(match);
		if (!clauseTerm.equals(REMOTE_IMAGE_COUNT_TERM)) {
			throw new IllegalArgumentException("Unsupported term for the remote image count filter: " + clauseTerm);
		}
		// The restored selection is always a one-element list holding TRUE, the inverse of
		// convertToPreferenceMatch.
		return new ColumnFilterDefinition(getColumn(), CollectionUtilities.finalList(new Boolean[]{Boolean.TRUE}));
	}
}
