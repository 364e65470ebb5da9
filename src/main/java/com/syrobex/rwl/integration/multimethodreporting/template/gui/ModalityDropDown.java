/*
 * Modality drop-down for the match editor: it lists a placeholder, the all-modalities entry and
 * one Modality per name from ManageTemplateTableUtils.buildModalityList, shows each through
 * ModalityRenderer, and links a table row's modality to the editor result.
 */
package com.syrobex.rwl.integration.multimethodreporting.template.gui;

import com.google.common.collect.Lists;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.table.ManageTemplateRow;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.table.ModalityRenderer;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.tableutils.ManageTemplateTableUtils;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.tableutils.Modality;

import java.util.List;

public class ModalityDropDown extends MatchEditorDropDown {

    /**
     * Placeholder shared by every instance; MatchEditorDropDown treats a selection equal to it as
     * unchanged.
     */
    private static final Modality SELECT_MODALITY_ITEM = Modality.createSpecial("<Select Modality>");

    public ModalityDropDown() {
        super(SELECT_MODALITY_ITEM, createRenderer(), createItems());
    }

    private static List<?> createItems() {
        // The placeholder goes first so the combo box starts with it selected.
        List<Modality> items = Lists.newArrayList(SELECT_MODALITY_ITEM, Modality.ALL_MODALITY);
        for (String value : ManageTemplateTableUtils.buildModalityList()) {
            items.add(Modality.forName(value));
        }
        return items;
    }

    private static MatchEditorDropDownStringRenderer createRenderer() {
        return new MatchEditorDropDownStringRenderer() {

            public String toString(Modality value) {
                return ModalityRenderer.toString(value);
            }

            @Override
            public String toString(Object value) {
                // Every item comes from createItems and is a Modality, so this cast holds for
                // them.
                return toString((Modality) value);
            }
        };
    }

    @Override
    public ManageTemplateMatchingMatchEditorModifiableField<Modality> getModifiableField(
            final ManageTemplateRow row, final MatchEditorResult editorResult) {
        // The current value comes from the row and the new value from the editor result;
        // applyChange writes the result's modality into the row.
        return new ManageTemplateMatchingMatchEditorModifiableField<Modality>(row, editorResult) {

            @Override
            public Modality getCurrentValue() {
                return getRow().getModality();
            }

            @Override
            public Modality getNewValue() {
                return getEditorResult().getModality();
            }

            @Override
            public void applyChange() {
                getRow().setModality(getNewValue());
            }

        };
    }

}
