/*
 * Describes an Editor that can also be linked to a speech control and an asynchronous recognizer,
 * and that provides an AudioPlayer; both operations may throw EditorException.
 */
package com.syrobex.rwl.integration.multimethodreporting.mmodal.editor;

import com.syrobex.lib.desktoputilities.editor.Editor;
import com.syrobex.lib.desktoputilities.editor.EditorException;
import com.syrobex.rwl.integration.multimethodreporting.mmodal.audio.AudioPlayer;
import com.mmodal.cds.interactive.IAmeSpeechControl;
import com.mmodal.cds.interactive.IAsyncRecognizer;

public interface DictationEditor extends Editor {
    void connectAmeSpeechControl(IAmeSpeechControl speechControl, IAsyncRecognizer recognizer) throws EditorException;

    AudioPlayer getAudioPlayer() throws EditorException;
}
