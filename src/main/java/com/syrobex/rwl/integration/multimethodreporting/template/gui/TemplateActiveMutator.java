/*
 * Writes an edited value from a generic table into a template row's active flag, then tells the
 * model that the row changed; the Object overload casts both row and value, so other types throw
 * ClassCastException.
 */
package com.syrobex.rwl.integration.multimethodreporting.template.gui;

import com.syrobex.lib.guiutilities.table.generic.Mutator;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.table.ManageTemplateModel;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.table.ManageTemplateRow;

/*
 * Responsible for updating the active state on a template row
 */
public class TemplateActiveMutator implements Mutator {

    private final ManageTemplateModel mModel;

    public TemplateActiveMutator(ManageTemplateModel model) {
        mModel = model;
    }

    public void setValue(ManageTemplateRow obj, Object value) {
        obj.getPreferenceObjects().setActive((Boolean) value);
        // Runs after the write so the model sees the new state.
        mModel.rowChanged(obj);
    }

    @Override
    public void setValue(Object obj, Object value) {
        setValue((ManageTemplateRow) obj, value);
    }

}
