/*
 * Wraps one template preview and its preference objects. Modality, organization and procedure
 * description are not kept in fields; they are read and written through ManageTemplateUtils on the
 * row's template association. rememberOriginalData stores a second row, built on a copy of the
 * association, as the baseline, and the dirty checks compare the live row against it. Either dirty
 * check throws until that snapshot exists.
 */
package com.syrobex.rwl.integration.multimethodreporting.template.gui.table;

import StringUtilities.StringCheck;

import com.syrobex.rwl.integration.multimethodreporting.template.ManageTemplateUtils;
import com.syrobex.rwl.integration.multimethodreporting.template.MultiModalTemplatePreview;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.tableutils.Modality;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.tableutils.Organization;
import com.syrobex.rwl.integration.multimethodreporting.template.persist.TemplateAssociation;

public class ManageTemplateRowImpl implements ManageTemplateRow {

	private final MultiModalTemplatePreview mTemplate;

	private final ManageTemplateRowPreferenceObjects mPreferenceObjects;

	/**
	 * Holds the snapshot row from the last rememberOriginalData call, and since the snapshot's own
	 * snapshot is never set, calling isDirty on it throws.
	 */
	private ManageTemplateRow mOriginalData;

	public ManageTemplateRowImpl(MultiModalTemplatePreview template, TemplateAssociation templateAssociation) {
		mTemplate = template;
		mPreferenceObjects = new ManageTemplateRowPreferenceObjects(templateAssociation);
	}

	@Override
	public String getTemplateName() {
		return mTemplate.getDisplayName();
	}

	@Override
	public Modality getModality() {
		return ManageTemplateUtils.getModality(getTemplateAssociation());
	}

	@Override
	public String getTemplateIdentifier() {
		return mTemplate.getTemplateId();
	}

	@Override
	public String getStudyDescription() {
		return ManageTemplateUtils.getProcedureDescription(getTemplateAssociation());
	}

	@Override
	public Organization getOrganization() {
		return ManageTemplateUtils.getOrganization(getTemplateAssociation());
	}

	@Override
	public boolean isPublic() {
		return mTemplate.isPublic();
	}

	@Override
	public MultiModalTemplatePreview getTemplate() {
		return mTemplate;
	}

	@Override
	public boolean isDirty() {
		if (mOriginalData == null) {
			throw new IllegalStateException(
					"rememberOriginalData() should have been called before isDirty() for template row: "
							+ getTemplateIdentifier());
		}

		if (isPersistencePreferenceItemDataDirty()) {
			return true;
		}

		// This check is reached only when the criteria match, so a lone active change on a row
		// that already has a persisted item still makes the row dirty, while
		// isPersistencePreferenceItemDataDirty returns false.
		if (isActiveFlagDirty()) {
			return true;
		}

		return false;
	}

	private boolean isActiveFlagDirty() {
		return mOriginalData.getPreferenceObjects().isActive() != getPreferenceObjects().isActive();
	}

	@Override
	public boolean isPersistencePreferenceItemDataDirty() {
		if (mOriginalData == null) {
			throw new IllegalStateException(
					"rememberOriginalData() should have been called before isDirty() for template row: "
							+ getTemplateIdentifier());
		}

		// Organization and modality are compared by reference, while the description uses a string
		// comparison.
		if (mOriginalData.getOrganization() != getOrganization()) {
			return true;
		}
		if (mOriginalData.getModality() != getModality()) {
			return true;
		}
		if (!StringUtilities.StringCheck.stringsEqual(mOriginalData.getStudyDescription(), getStudyDescription())) {
			return true;
		}

		//previous preference item is not saved in the database. Always save the active flag as well as the rest.
		if (getPreferenceObjects().getPersistedItem() == null && isActiveFlagDirty()) {
			return true;
		}

		return false;
	}

	@Override
	public boolean isEmptyCriteria() {
		// Returns true when the association's match holds no clauses.
		return getTemplateAssociation().getMatch().getClauseList().isEmpty();
	}

	@Override
	public ManageTemplateRowPreferenceObjects getPreferenceObjects() {
		return mPreferenceObjects;
	}

	private TemplateAssociation getTemplateAssociation() {
		return mPreferenceObjects.getTemplateAssociation();
	}

	@Override
	public String toString() {
		return "Row for template [" + getTemplateName() + "] with worktype [ "
				+ getTemplateAssociation().getTemplateIdentifier() + "]";
	}

	@Override
	public void setModality(Modality modality) {
		ManageTemplateUtils.setModality(getTemplateAssociation(), modality);
	}

	@Override
	public void setOrganization(Organization organization) {
		ManageTemplateUtils.setOrganization(getTemplateAssociation(), organization);
	}

	@Override
	public void setStudyDescription(String procedureDescription) {
		ManageTemplateUtils.setProcedureDescription(getTemplateAssociation(), procedureDescription);
	}

	@Override
	public void rememberOriginalData() {
		TemplateAssociation templateAssociation = getTemplateAssociation();
		// The copy starts from the id and display name only, and the criteria are copied through
		// the setters below, so later edits to the live association leave the snapshot untouched.
		TemplateAssociation templateAssociationClone =
				new TemplateAssociation(templateAssociation.getTemplateIdentifier(), templateAssociation
						.getDisplayName());
		mOriginalData = new ManageTemplateRowImpl(getTemplate(), templateAssociationClone);
		mOriginalData.setOrganization(getOrganization());
		mOriginalData.setModality(getModality());
		mOriginalData.setStudyDescription(getStudyDescription());
		// Only the active flag is copied from the preference objects, so the persisted item stays
		// null in the snapshot, and the dirty checks never read it there.
		mOriginalData.getPreferenceObjects().setActive(getPreferenceObjects().isActive());
	}
}
