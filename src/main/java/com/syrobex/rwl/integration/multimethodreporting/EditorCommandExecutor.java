/*
 * Declares editor commands for inserting quick text and selecting a report template, plus
 * registration of listeners.
 */
package com.syrobex.rwl.integration.multimethodreporting;

import com.syrobex.datamodels.worklistcommon.mmr.MultiModalQuickText;
import com.syrobex.rwl.integration.multimethodreporting.template.MultiModalTemplatePreview;

public interface EditorCommandExecutor
{

    /**
     * Inserts the given quick text.
     */
    void insertQuickText(MultiModalQuickText quickText);
    
    void selectReportTemplate(MultiModalTemplatePreview templatePreview);

    /**
     * The listener interface has one callback matching each of the two commands.
     */
    void addEditorCommandExecutorListener(final EditorCommandExecutorListener editorCommandExecutorListener);

}
