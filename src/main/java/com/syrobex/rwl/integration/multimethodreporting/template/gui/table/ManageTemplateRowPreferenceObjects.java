/*
 * Holds the mutable state that one row keeps for its preference: its template association, the
 * persisted item, which is null until set, and an active flag that starts true. The model copies
 * the active flag and persisted item onto existing rows in updateRows.
 */
package com.syrobex.rwl.integration.multimethodreporting.template.gui.table;

import com.syrobex.preferences.persistence.PersistentPreferenceItem;
import com.syrobex.rwl.integration.multimethodreporting.template.persist.TemplateAssociation;

public class ManageTemplateRowPreferenceObjects {

	private TemplateAssociation mTemplateAssociation;

	private PersistentPreferenceItem mPersistedItem;

	private boolean mActive;

	public ManageTemplateRowPreferenceObjects(TemplateAssociation association) {
		mTemplateAssociation = association;
		mActive = true;
	}

	public TemplateAssociation getTemplateAssociation() {
		return mTemplateAssociation;
	}

	public PersistentPreferenceItem getPersistedItem() {
		return mPersistedItem;
	}

	public void setPersistedItem(PersistentPreferenceItem persistentPreferenceItem) {
		mPersistedItem = persistentPreferenceItem;
	}

	public void setActive(boolean active) {
		mActive = active;
	}

	public boolean isActive() {
		return mActive;
	}

}
