package com.syrobex.rwl.integration.multimethodreporting;

import com.syrobex.rwl.integration.multimethodreporting.mmodal.MultiModalVoiceGrammarUtilsRecognizerResult;

/**
 * Handles voice commands
 *
 */
public interface RecognizerCommandHandler {

    /**
     * Handle a voice recognition result, dealing with it if necessary.
     * @param result the RecognizerResult to deal with.
     * @return true if the result was handled, false otherwise.
     */
    boolean handleVoiceCommand( MultiModalVoiceGrammarUtilsRecognizerResult result );

    /**
     * The method name says Listener but it takes an EditorCommandExecutor.
     */
    void setEditorCommandListener( EditorCommandExecutor editorCommandExecutor );

    /**
     * Note the spelling "Executer" in this getter's name.
     */
    EditorCommandExecutorListener getEditorCommandExecuterListener();
}
