package com.syrobex.rwl.integration.multimethodreporting.template.gui.table;

import com.google.common.base.Function;
import com.syrobex.rwl.integration.multimethodreporting.template.MultiModalTemplatePreview;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.tableutils.Modality;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.tableutils.Organization;

public interface ManageTemplateRow {

	/**
	 * Maps a row to its template id, e.g. for indexing rows by id.
	 */
	static Function GET_TEMPLATE_IDENTIFIER =
			new Function<ManageTemplateRow, String>() {
				@Override
				public String apply(ManageTemplateRow row) {
					return row.getTemplateIdentifier();
				}
			};

	/**
	 * @return whether the matching criteria differ from the remembered original data, or the active flag
	 *         changed on a row that has no persisted item yet.
	 */
	boolean isPersistencePreferenceItemDataDirty();

	/**
	 * Dirty when criteria data is dirty or the active flag differs from the remembered value.
	 */
	boolean isDirty();

	/**
	 * True when the association has no match clauses.
	 */
	boolean isEmptyCriteria();

	boolean isPublic();

	String getTemplateIdentifier();

	String getTemplateName();

	MultiModalTemplatePreview getTemplate();

	ManageTemplateRowPreferenceObjects getPreferenceObjects();

	Modality getModality();

	Organization getOrganization();

	String getStudyDescription();

	void setModality(Modality modality);

	void setStudyDescription(String studyDescription);

	void setOrganization(Organization organization);

	void rememberOriginalData();
}
