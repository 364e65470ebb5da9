/*
 * Pushes one dictation at a time into the reporting window and its listeners, and reads the edited
 * report back out. setDictation first hands the dictation to the workflow listener and to every
 * dictation-aware action. It then rebuilds the panel: order info, an audio control when there is
 * streamer state, the editor content, and whether the editor, macros, templates and audio are
 * enabled. The shown dictation is kept in mDictation, which updateCurrentDictationWithEditorText
 * and getCurrentReportText read. The failure handlers reuse setDictation and then put an error in
 * the status bar, and disableGui clears the panel when no dictation is shown.
 */
package com.syrobex.rwl.integration.multimethodreporting.external;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.desktoputilities.audio.StreamerStateManager;
import com.syrobex.lib.desktoputilities.audio.ui.AudioControl;
import com.syrobex.lib.desktoputilities.editor.EditorException;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.integration.multimethodreporting.AudioControlFocusListenerImplementation;
import com.syrobex.rwl.integration.multimethodreporting.external.gui.DictationPanel;
import com.syrobex.rwl.integration.multimethodreporting.model.MultiMethodDictationException;
import com.syrobex.rwl.integration.multimethodreporting.model.MultiMethodReportingDictation;

import java.util.Iterator;
import java.util.List;

/**
 * Shows the workflow manager's current dictation in the multi-method reporting window: its order,
 * its audio control, its report, and which of the window's inputs it allows. A live dictation
 * records audio; an interactive one (working from the draft) edits the report.
 */
public class ExternalApplicationController {

    private static final String IMAGE_PATH = "/com/syrobex/rwl/resources/images/";

    private final DictationPanel mDictationPanel;
    private final ControllerDictationWorkflowListener mWorkflowListener;
    /**
     * Raw list: each element is cast to DictationAwareAction in setDictation, so an element of any
     * other type fails there with a ClassCastException.
     */
    private final List mDictationAwareActions;
    /**
     * Null while none is shown; it is assigned before the panel is updated, so it holds the new
     * dictation even when that update fails.
     */
    private MultiMethodReportingDictation mDictation;

    public ExternalApplicationController(DictationPanel dictationPanel, ControllerDictationWorkflowListener workflowListener,
            List dictationAwareActions) {
        mDictationPanel = dictationPanel;
        mWorkflowListener = workflowListener;
        mDictationAwareActions = dictationAwareActions;
    }

    /**
     * @param dictation the current dictation, or null for none.
     */
    public void setDictation(MultiMethodReportingDictation dictation) throws MultiMethodDictationException {
        mDictation = dictation;
        mWorkflowListener.setDictation(dictation);
        // The listener and the actions are told before the null check, so they are cleared too
        // when the window is emptied.
        for (Iterator it = mDictationAwareActions.iterator(); it.hasNext();) {
            ((DictationAwareAction) it.next()).setDictation(dictation);
        }
        if (dictation == null) {
            disableGui();
            return;
        }
        AudioControl audioControl = null;
        // Without streamer state the panel gets a null control, and audio is left disabled below.
        if (dictation.getStreamerState() != null) {
            audioControl = new AudioControl(dictation.getStreamerState(), StreamerStateManager.getDefaultStreamerStateManager(),
                    new AudioControlFocusListenerImplementation(), null, IMAGE_PATH);
        }
        mDictationPanel.refreshUI(dictation.getOrderInfo(), audioControl);
        boolean interactive = dictation.isInteractive();
        try {
            // Only an interactive dictation that has a report loads text into the editor; a live
            // one, or an interactive one still without text, starts from an empty editor.
            if (interactive && dictation.getReportText() != null) {
                mDictationPanel.setDictationData(dictation.getReportText(), null, 0);
            } else {
                mDictationPanel.resetEditor();
            }
            // A null template is not passed to the panel at all.
            if (dictation.getSelectedTemplate() != null) {
                mDictationPanel.setSelectedTemplate(dictation.getSelectedTemplate());
            }
            mDictationPanel.setEditorEnabled(interactive);
        } catch (Exception e) {
            throw new MultiMethodDictationException("Could not show the dictation " + dictation, e);
        }
        mDictationPanel.setMacroEnabled(interactive);
        mDictationPanel.setTemplateEnabled(interactive);
        mDictationPanel.setAudioControlEnabled(audioControl != null);
    }

    public void setStatus(String text, String toolTip, StatusBar.StatusBarMessageType type, boolean showSpinner) {
        StatusBar statusBar = mDictationPanel.getStatusBar();
        // An error goes through setError, which takes no spinner flag, so showSpinner counts only
        // for the other types; the tooltip is replaced in every case.
        if (type == StatusBar.StatusBarMessageType.ERROR) {
            statusBar.setError(text);
        } else {
            statusBar.setText(text, showSpinner);
        }
        statusBar.setToolTipText(toolTip);
    }

    /**
     * Keeps the edited report in the current dictation, so it survives a switch to another one.
     * When the editor cannot be read, the dictation keeps the report it had.
     */
    public void updateCurrentDictationWithEditorText() {
        // Only an interactive dictation keeps editor text, which matches setDictation, since that
        // method loads text back only for interactive ones.
        if (mDictation != null && mDictation.isInteractive()) {
            try {
                mDictation.setReportText(mDictationPanel.getReportText());
            } catch (EditorException e) {
                DebugUtilities.printException("Could not read the report from the editor", e);
            }
        }
    }

    /**
     * @return the report in the editor when the given dictation is the one shown, else the report
     *         that the dictation kept.
     */
    public String getCurrentReportText(UniversalWorkflowItemId universalItemId) throws EditorException {
        // Compares by universal item id, calling equals on the shown dictation's id; returns null
        // when nothing is shown or another dictation is asked for, and lets an editor read error
        // reach the caller.
        if (mDictation != null && mDictation.getUniversalItemId().equals(universalItemId)) {
            return mDictationPanel.getReportText();
        }
        return null;
    }

    public void handleDraftRequestFailure(MultiMethodReportingDictation dictation) {
        showFailure(dictation, "The draft of the report could not be retrieved: please dictate the report.");
    }

    public void handleJobFailure(MultiMethodReportingDictation dictation) {
        showFailure(dictation, "The dictation could not be processed by the speech recognition server.");
    }

    private void showFailure(MultiMethodReportingDictation dictation, String message) {
        // A failure to show the dictation is only logged, so the error message still reaches the
        // status bar.
        try {
            setDictation(dictation);
        } catch (MultiMethodDictationException e) {
            DebugUtilities.printException("Could not show the dictation " + dictation, e);
        }
        setStatus(message, message, StatusBar.StatusBarMessageType.ERROR, false);
    }

    public void disableGui() {
        // An editor error is logged, and the macro, template and audio inputs are still disabled
        // afterwards.
        mDictationPanel.refreshUI(null, null);
        try {
            mDictationPanel.resetEditor();
            mDictationPanel.setEditorEnabled(false);
        } catch (EditorException e) {
            DebugUtilities.printException("Could not disable the report editor", e);
        }
        mDictationPanel.setMacroEnabled(false);
        mDictationPanel.setTemplateEnabled(false);
        mDictationPanel.setAudioControlEnabled(false);
    }
}
