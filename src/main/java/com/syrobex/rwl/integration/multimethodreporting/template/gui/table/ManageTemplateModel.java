/*
 * Holds the template rows behind the table, turning each template preview into a row with a fresh
 * association built from its id and display name. Edits are tracked against a snapshot that each
 * row takes in rememberAllOriginalRows. That call must follow construction or replaceData before
 * hasChanges is asked, or the rows throw. Listeners registered here are told when a row's matching
 * criteria change.
 */
package com.syrobex.rwl.integration.multimethodreporting.template.gui.table;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.guiutilities.table.generic.GenericModel;
import com.syrobex.rwl.integration.multimethodreporting.template.MultiModalTemplatePreview;
import com.syrobex.rwl.integration.multimethodreporting.template.persist.TemplateAssociation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.Transformer;

public class ManageTemplateModel implements GenericModel {

	private final List mTemplateRows;

	private final List<TemplateMatchingCriteriaChangeListener> mChangeListeners;

	// @formatter:off
	private static final Transformer CONVERT_TO_ROW = new Transformer() {

		@Override
		public Object transform(Object object) {
			MultiModalTemplatePreview preview = (MultiModalTemplatePreview)object;
			return new ManageTemplateRowImpl(preview, new TemplateAssociation(preview.getTemplateId(), preview.getDisplayName()));
		}
	};
	//@formatter:on

	public ManageTemplateModel(List<MultiModalTemplatePreview> templates) {
		mTemplateRows = CollectionUtilities.collect(templates, CONVERT_TO_ROW);
		mChangeListeners = new ArrayList<TemplateMatchingCriteriaChangeListener>();
	}

	public List getTemplateRows() {
		return CollectionUtilities.finalList(mTemplateRows);
	}

	/**
	 * A negative index, such as -1 for no row, gives null, while an index past the end fails in
	 * List.get.
	 */
	public ManageTemplateRow getTemplateRowAt(int modelIndex) {
		if (modelIndex < 0) {
			return null;
		}
		return (ManageTemplateRow)mTemplateRows.get(modelIndex);
	}

	public void addCriteriaChangeListener(TemplateMatchingCriteriaChangeListener listener) {
		mChangeListeners.add(listener);
	}

	public void rowChanged(ManageTemplateRow item) {
		// Listeners are called in the order they were added, and one added twice is called twice.
		for (TemplateMatchingCriteriaChangeListener listener : mChangeListeners) {
			listener.criteriaChanged(item);
		}
	}

	public void updateRows(Map rowsByTemplateId) {
		// Rows with no entry under their template id keep their values. Matched rows take the
		// criteria, active flag and persisted item but keep their old snapshot, so they compare
		// against it.
		for (Object element : mTemplateRows) {
			ManageTemplateRow row = (ManageTemplateRow)element;
			ManageTemplateRow newData = (ManageTemplateRow)rowsByTemplateId.get(row.getTemplateIdentifier());
			if (newData != null) {
				row.setModality(newData.getModality());
				row.setOrganization(newData.getOrganization());
				row.setStudyDescription(newData.getStudyDescription());
				row.getPreferenceObjects().setActive(newData.getPreferenceObjects().isActive());
				row.getPreferenceObjects().setPersistedItem(newData.getPreferenceObjects().getPersistedItem());
			}
		}
	}

	public void replaceData(List templateRows) {
		// Refills the same list in place, so the new rows have no snapshot until
		// rememberAllOriginalRows runs.
		mTemplateRows.clear();
		mTemplateRows.addAll(CollectionUtilities.collect(templateRows, CONVERT_TO_ROW));
	}

	public boolean hasChanges() {
		for (ManageTemplateRow row : (List<ManageTemplateRow>)mTemplateRows) {
			if (row.isDirty()) {
				return true;
			}
		}

		return false;
	}

	public void rememberAllOriginalRows() {
		for (ManageTemplateRow row : (List<ManageTemplateRow>)getTemplateRows()) {
			row.rememberOriginalData();
		}
	}

	public interface TemplateMatchingCriteriaChangeListener {

		void criteriaChanged(ManageTemplateRow changedTemplateRow);
	}
}
