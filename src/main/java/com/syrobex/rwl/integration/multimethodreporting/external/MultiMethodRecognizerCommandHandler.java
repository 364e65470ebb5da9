/*
 * Dispatches recognized voice commands by id, either selecting a report template or inserting a
 * quick text on an editor command executor. The spoken text is looked up by name in the matching
 * repository. The executor is supplied later through setEditorCommandListener, and commands
 * arriving before it is set are rejected with false. The handler also exposes a listener that the
 * editor notifies after a template is selected or a quick text is inserted. That listener plays a
 * tone if beeping was enabled at construction.
 */
package com.syrobex.rwl.integration.multimethodreporting.external;

import com.syrobex.datamodels.worklistcommon.mmr.MultiModalQuickText;
import com.syrobex.lib.desktoputilities.persistence.Repository;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.dictationplayback.ToneAlarm;
import com.syrobex.rwl.integration.multimethodreporting.EditorCommandExecutor;
import com.syrobex.rwl.integration.multimethodreporting.EditorCommandExecutorListener;
import com.syrobex.rwl.integration.multimethodreporting.RecognizerCommandHandler;
import com.syrobex.rwl.integration.multimethodreporting.mmodal.MultiModalVoiceGrammarUtilsRecognizerResult;
import com.syrobex.rwl.integration.multimethodreporting.template.MultiModalTemplatePreview;
import com.syrobex.rwl.integration.multimethodreporting.template.ReportTemplateUtils;

/**
 *  Handles recognized speech commands that are specific to the multi-modal editor
 *  (inserting quick texts and selecting report templates).
 */
public class MultiMethodRecognizerCommandHandler implements RecognizerCommandHandler
{
    private final Repository mTemplateRepository;
    private final Repository mQuickTextRepository;
    /**
     * Written by setEditorCommandListener and read when commands arrive, possibly on different
     * threads; volatile makes a newly set executor visible to the reading thread.
     */
    private volatile EditorCommandExecutor mEditorCommandExecutor;
    private final EditorCommandExecutorListener mMultiMethodEditorCommandExecutorListener;

    public MultiMethodRecognizerCommandHandler(final Repository templateRepository,
                                               final Repository quickTextRepository,
                                               final boolean beepOnRecognizedVoiceCommands)
    {
        mTemplateRepository = templateRepository;
        mQuickTextRepository = quickTextRepository;

        mMultiMethodEditorCommandExecutorListener = new EditorCommandExecutorListener() {

            // Captures the constructor flag, so the beep behavior is fixed for the lifetime of the
            // handler.
            private final boolean mBeepOnRecognizedVoiceCommands = beepOnRecognizedVoiceCommands;

            @Override
            public void reportTemplateSelected(final MultiModalTemplatePreview template)
            {
                handlePlaySound();
            }

            @Override
            public void quickTextInserted(final MultiModalQuickText quickText)
            {
                handlePlaySound();
            }

            private void handlePlaySound()
            {
                if (mBeepOnRecognizedVoiceCommands)
                {
                    ToneAlarm.playTone();
                }
            }
        };
    }

    @Override
    public boolean handleVoiceCommand(final MultiModalVoiceGrammarUtilsRecognizerResult commandData)
    {
        // A result without a command id is not claimed by this handler; returning false tells the
        // caller the command was not handled here.
        String commandId = commandData.getCommandId();
        if (commandId == null)
        {
            return false;
        }

        EditorCommandExecutor editorComponent = mEditorCommandExecutor;
        if (editorComponent == null)
        {
            DebugUtilities.printTrace(
                "Cannot execute " + commandId + " since the editor component is not set.");
            return false;
        }

        // Command ids are matched case-sensitively. True is returned once the id is recognized,
        // even if the later lookup finds no matching template or quick text.
        if ("insertQuickText".equals(commandId))
        {
            DebugUtilities.printTrace("Received command to insert quicktext: " + commandData.getText());
            insertQuickText(commandData.getText());
            return true;
        }
        else if ("selectReportTemplate".equals(commandId))
        {
            DebugUtilities.printTrace("Received command to select report template: " + commandData.getText());
            selectTemplate(commandData.getText());
            return true;
        }

        DebugUtilities.printTrace("Command ID " + commandId + " is unknown to our recognizer.");
        return false;
    }

    @Override
    public void setEditorCommandListener(final EditorCommandExecutor editorCommandExecutor)
    {
        mEditorCommandExecutor = editorCommandExecutor;
    }

    @Override
    public EditorCommandExecutorListener getEditorCommandExecuterListener()
    {
        return mMultiMethodEditorCommandExecutorListener;
    }

    private void selectTemplate(final String templateName)
    {
        DebugUtilities.printTrace("Selecting report template [" + templateName + "]");

        // Searches the repository's current content by display name; a name with no match is
        // logged and ignored, leaving the editor unchanged.
        final MultiModalTemplatePreview template =
                ReportTemplateUtils.getTemplateByDisplayName(templateName, mTemplateRepository.getContent());

        if (template == null)
        {
            DebugUtilities.printTrace("Cannot set selected template [" + templateName + "]. "
                    + "Report template not found in repository.");
            return;
        }

        mEditorCommandExecutor.selectReportTemplate(template);
    }

    private void insertQuickText(final String quickTextName)
    {
        DebugUtilities.printTrace("Inserting quick text [" + quickTextName + "]");

        // Quick texts are matched by name, not display name, against the quick-text repository's
        // current content.
        final MultiModalQuickText quickText =
            ReportTemplateUtils.getQuickTextByName(quickTextName, mQuickTextRepository.getContent());

        if (quickText == null)
        {
            DebugUtilities.printTrace("Cannot insert quick text [" + quickTextName + "]. "
                    + "Quick text not found in reposiroty.");
            return;
        }

        mEditorCommandExecutor.insertQuickText(quickText);
    }
}
