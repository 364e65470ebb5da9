/*
 * Callback interface with one method per editor command, receiving the inserted quick text or the
 * selected template preview.
 */
package com.syrobex.rwl.integration.multimethodreporting;

import com.syrobex.datamodels.worklistcommon.mmr.MultiModalQuickText;
import com.syrobex.rwl.integration.multimethodreporting.template.MultiModalTemplatePreview;

public interface EditorCommandExecutorListener {
    public void quickTextInserted(MultiModalQuickText quickText);
    public void reportTemplateSelected(MultiModalTemplatePreview templatePreview);
}
