/*
 * Wraps the vendor's ActiveX report editor behind the Editor operations. Most calls are wrapped in
 * editor-control tasks and run by the task executor, and communication failures become
 * EditorException. Most of these tasks come from the task-utility and editor-utility factories; a
 * few are written inline here. Loading, templating or resetting the document takes a snapshot of
 * the report text, which isDirty compares against later. The editor also tracks the speech control
 * connected to it, and dispose releases that control, the event listener and the editor control.
 */
package com.syrobex.rwl.integration.multimethodreporting.mmodal.editor;

import com.mmodal.anymodaleditctrl2.CdsEditorCtrl;
import com.mmodal.anymodaleditctrl2.IAudioPlayer;
import com.mmodal.anymodaleditctrl2.ICdsEditorCtrl;
import com.mmodal.anymodaleditctrl2.ITextRange;
import com.mmodal.cds.interactive.IAmeSpeechControl;
import com.mmodal.cds.interactive.IAsyncRecognizer;
import com.syrobex.lib.desktoputilities.editor.DefaultEditorWrapper;
import com.syrobex.lib.desktoputilities.editor.EditorContent;
import com.syrobex.lib.desktoputilities.editor.EditorException;
import com.syrobex.lib.desktoputilities.editor.EditorListener;
import com.syrobex.lib.desktoputilities.editor.TableConfiguration;
import com.syrobex.lib.desktoputilities.editor.TextRange;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.mmodal.MultiModalCommunicationException;
import com.syrobex.rwl.integration.multimethodreporting.mmodal.MModalComponentManagerEditorCtrlTask;
import com.syrobex.rwl.integration.multimethodreporting.mmodal.MultiModalTaskExecutor;
import com.syrobex.rwl.integration.multimethodreporting.mmodal.audio.AudioPlayer;
import com.syrobex.rwl.integration.multimethodreporting.mmodal.audio.MultiModalAudioPlayer;
import com.syrobex.rwl.integration.multimethodreporting.mmodal.editor.MultiModalEditorUtils.EditorNavigator;

import ezjcom.JComActiveXContainer;
import ezjcom.JComException;

import java.awt.Component;
import java.util.List;

/**
 * The speech vendor's report editor control behind the Editor interface. Every call on the control
 * runs as a task on the vendor's task executor, so they reach the control from its one thread.
 */
public class MultiModalEditor implements DictationEditor {

    /**
     * The control object itself: embedded in the container, coerced for the audio player and
     * released in dispose.
     */
    private final CdsEditorCtrl mEditorCtrl;
    /**
     * Interface that every editor task receives from the executor.
     */
    private final ICdsEditorCtrl mEditorCtrlInterface;
    /**
     * Forwards the control's events to registered editor listeners; it is removed from the control
     * in dispose.
     */
    private final CdsEditorJComEventListener mEventListener;
    /**
     * Shared with the audio player, so both send their calls through the same executor.
     */
    private final MultiModalTaskExecutor mTaskExecutor;
    /**
     * Swing component hosting the control; getComponent returns it and setEnabled toggles it.
     */
    private final JComActiveXContainer mContainer = new JComActiveXContainer();

    /** The document as last loaded, against which isDirty compares. */
    private String mLoadedDocument;

    /**
     * Last connected speech control; it is disconnected when another replaces it or on dispose.
     */
    private IAmeSpeechControl mSpeechControl;

    /**
     * Recognizer passed in along with the speech control.
     */
    private IAsyncRecognizer mRecognizer;

    public MultiModalEditor(CdsEditorCtrl editorCtrl, ICdsEditorCtrl editorCtrlInterface,
            CdsEditorJComEventListener eventListener, MultiModalTaskExecutor taskExecutor) throws JComException {
        mEditorCtrl = editorCtrl;
        mEditorCtrlInterface = editorCtrlInterface;
        mEventListener = eventListener;
        mTaskExecutor = taskExecutor;
        // The control is placed in its container here, so getComponent can show it.
        mContainer.setActiveX(editorCtrl);
    }

    /**
     * Every control task goes through here, and a communication failure of the executor becomes an
     * EditorException.
     */
    private Object execute(MModalComponentManagerEditorCtrlTask task) throws EditorException {
        try {
            return mTaskExecutor.execute(task, mEditorCtrlInterface);
        } catch (MultiModalCommunicationException e) {
            throw new EditorException(e);
        }
    }

    /**
     * Reads back the full report text, so the snapshot has the same form as what isDirty later
     * reads.
     */
    private void rememberLoadedDocument() throws EditorException {
        mLoadedDocument = getReport().getContent();
    }

    public void addEditorListener(EditorListener editorListener) {
        mEventListener.addEditorListener(editorListener);
    }

    public Component getComponent() {
        return mContainer;
    }

    public void resetContent() throws EditorException {
        execute(new MModalComponentManagerEditorCtrlTask() {
            public Object execute(ICdsEditorCtrl editorCtrl) throws Exception {
                editorCtrl.Reset();
                return null;
            }
        });
        // The snapshot is taken after the reset, so the emptied editor counts as unchanged.
        rememberLoadedDocument();
    }

    public EditorContent getReport() throws EditorException {
        return new EditorContent((String) execute(MultiModalEditorTaskUtils.createGetReportTextTask()));
    }

    public void setTemplate(EditorContent template) throws EditorException {
        execute(MultiModalEditorTaskUtils.createSetTemplateTask(template));
        rememberLoadedDocument();
    }

    public void setContent(EditorContent content) throws EditorException {
        execute(MultiModalEditorTaskUtils.createLoadDocumentTask(content));
        // The snapshot is of what the control holds after loading, not of the content passed in,
        // so any reformatting by the control does not count as a change.
        rememberLoadedDocument();
    }

    public EditorContent getContent() throws EditorException {
        // This takes two executor round trips: one for the document range, then one for its text.
        return getContent(getContentRange());
    }

    public EditorContent getContent(TextRange range) throws EditorException {
        return new EditorContent((String) execute(MultiModalEditorTaskUtils.createGetTextTask(range)));
    }

    public void replaceContent(TextRange textRange, EditorContent content) throws EditorException {
        // Nothing is snapshotted here, so the replacement counts towards isDirty.
        execute(MultiModalEditorTaskUtils.createReplaceCdsFragmentTask(textRange, content.getContent()));
    }

    /**
     * A paste leaves the caret after the pasted text; any other insertion returns the inserted
     * range, so the caller can select it.
     */
    public TextRange insertContent(EditorContent content, boolean paste) throws EditorException {
        return (TextRange) execute(MultiModalEditorTaskUtils.createInsertCdsFragmentTask(content.getContent(), paste));
    }

    public void insertText(String text) throws EditorException {
        execute(MultiModalEditorTaskUtils.createInsertTextTask(text));
    }

    public void setTextSize(final DefaultEditorWrapper.TextSize size) throws EditorException {
        execute(new MModalComponentManagerEditorCtrlTask() {
            public Object execute(ICdsEditorCtrl editorCtrl) throws Exception {
                // The Zoom property takes the size's percentage as a string; for example, 150
                // becomes "150".
                editorCtrl.SetProperty("Zoom", String.valueOf(size.getPercentage()));
                return null;
            }
        });
    }

    public void setEnabled(boolean enabled) {
        // Only the hosting container is toggled; no task is sent to the control.
        mContainer.setEnabled(enabled);
    }

    public void toggleBold() throws EditorException {
        execute(MultiModalEditorTaskUtils.createToggleBoldTask());
    }

    public void toggleUnderline() throws EditorException {
        execute(MultiModalEditorTaskUtils.createToggleUnderlineTask());
    }

    public void toggleSubSection() throws EditorException {
        execute(MultiModalEditorTaskUtils.createToggleSubSectionTask());
    }

    public void toggleItalic() throws EditorException {
        execute(MultiModalEditorTaskUtils.createToggleItalicTask());
    }

    /**
     * The control has one list style (set when it is created), so both list kinds toggle it.
     */
    public void toggleUnorderedList() throws EditorException {
        execute(MultiModalEditorTaskUtils.createToggleListTask());
    }

    public void toggleOrderedList() throws EditorException {
        execute(MultiModalEditorTaskUtils.createToggleListTask());
    }

    public void toggleSection() throws EditorException {
        execute(MultiModalEditorTaskUtils.createToggleSectionTask());
    }

    public void insertTable(TableConfiguration configuration) throws EditorException {
        execute(MultiModalEditorTaskUtils.createInsertTableTask(configuration));
    }

    public void redo() throws EditorException {
        execute(MultiModalEditorUtils.createRedoTask());
    }

    public void undo() throws EditorException {
        execute(MultiModalEditorUtils.createUndoTask());
    }

    public void navigateToNextSection() throws EditorException {
        // The control's move result is negated for the navigator. The end is then collapsed onto
        // the begin, leaving a caret at the next section body's start.
        execute(MultiModalEditorUtils.createNavigationTask(new EditorNavigator() {
            public boolean navigate(ITextRange range) throws JComException {
                return !range.GetBegin().MoveToNextSectionBodyBegin();
            }

            public void synchEndOfRangeWithBeginning(ITextRange range) throws JComException {
                range.GetEnd().MoveTo(range.GetBegin());
            }

            public boolean isGoingForward() {
                return NEXT;
            }
        }));
    }

    public void navigateToPreviousSection() throws EditorException {
        // Unlike the other moves, this direction uses a ready-made task instead of an
        // EditorNavigator.
        execute(MultiModalEditorUtils.createPreviousSectionWorkAround());
    }

    public void navigateToNextField() throws EditorException {
        // After the begin moves to the next field, selectField stretches the range over that whole
        // field.
        execute(MultiModalEditorUtils.createNavigationTask(new EditorNavigator() {
            public boolean navigate(ITextRange range) throws JComException {
                return !range.GetBegin().MoveToNextFieldBegin();
            }

            public void synchEndOfRangeWithBeginning(ITextRange range) throws JComException {
                selectField(range);
            }

            public boolean isGoingForward() {
                return NEXT;
            }
        }));
    }

    public void navigateToPreviousField() throws EditorException {
        execute(MultiModalEditorUtils.createNavigationTask(new EditorNavigator() {
            public boolean navigate(ITextRange range) throws JComException {
                // From inside a field the first move only reaches that field's own begin.
                range.GetBegin().MoveToPrevChar();
                return !range.GetBegin().MoveToPrevFieldBegin();
            }

            public void synchEndOfRangeWithBeginning(ITextRange range) throws JComException {
                selectField(range);
            }

            public boolean isGoingForward() {
                return PREVIOUS;
            }
        }));
    }

    /**
     * Collapses the range onto its begin, then moves the end to the next field end, so a range
     * starting at a field covers that whole field.
     */
    private static void selectField(ITextRange range) throws JComException {
        range.GetEnd().MoveTo(range.GetBegin());
        range.GetEnd().MoveToNextFieldEnd();
    }

    public boolean isCursorInField() throws EditorException {
        // The task's boxed Boolean is unboxed here, and the other boolean queries below work the
        // same way.
        return (Boolean) execute(MultiModalEditorTaskUtils.createIsInFieldTask());
    }

    public TextRange getCurrentRange() throws EditorException {
        // Range results come back as Object and are cast to TextRange.
        return (TextRange) execute(MultiModalEditorTaskUtils.createGetCurrentRangeTask());
    }

    public TextRange getCurrentFieldRange() throws EditorException {
        return (TextRange) execute(MultiModalEditorTaskUtils.createGetCurrentFieldRangeTask());
    }

    public TextRange getContentRange() throws EditorException {
        return (TextRange) execute(MultiModalEditorTaskUtils.createGetDocumentRangeTask());
    }

    public void selectRange(TextRange range) throws EditorException {
        execute(MultiModalEditorTaskUtils.createSelectRangeTask(range));
    }

    public void setAdditionalContextMenuItems(List additionalItems) throws EditorException {
        execute(MultiModalEditorTaskUtils.createSetAdditionalContextMenuItemsTask(additionalItems));
    }

    public boolean isDocumentEmpty() throws EditorException {
        return (Boolean) execute(MultiModalEditorTaskUtils.createIsDocumentEmptyTask());
    }

    public boolean isDirty() throws EditorException {
        // Before any load, reset or template, the snapshot is null. equals then returns false, so
        // the editor counts as dirty.
        return !getReport().getContent().equals(mLoadedDocument);
    }

    public boolean isSelectionAtStartOfDocument() throws EditorException {
        return (Boolean) execute(MultiModalEditorTaskUtils.createIsStartOfDocumentTask());
    }

    public boolean isStartOfDocument(TextRange range) throws EditorException {
        return (Boolean) execute(MultiModalEditorTaskUtils.createIsStartOfDocumentTask(range));
    }

    public boolean isEndOfDocument(TextRange range) throws EditorException {
        return (Boolean) execute(MultiModalEditorTaskUtils.createIsEndOfDocumentTask(range));
    }

    /**
     * Called after the control deleted one character: if that character belonged to a field, the
     * deletion is undone and the whole field goes instead. True stands for a backspace.
     */
    public void fieldSafeDelete(boolean backspace) throws EditorException {
        execute(MultiModalEditorTaskUtils.createFieldSafeDelete(backspace));
    }

    /**
     * The speech control writes what it recognizes into the control that it is connected to; the
     * one connected last is released with the editor.
     */
    public void connectAmeSpeechControl(IAmeSpeechControl speechControl, IAsyncRecognizer recognizer) {
        // Reconnecting the same speech control keeps its connection; only a different previous one
        // is disconnected.
        if (mSpeechControl != null && mSpeechControl != speechControl) {
            mSpeechControl.disconnect();
        }
        mSpeechControl = speechControl;
        mRecognizer = recognizer;
    }

    /**
     * The control plays back the dictation audio of its document itself.
     */
    public AudioPlayer getAudioPlayer() throws EditorException {
        try {
            // The same COM object is coerced to its audio player interface. Each call makes a new
            // player that shares this editor's executor.
            return new MultiModalAudioPlayer((IAudioPlayer) mEditorCtrl.JComCoerceObjectToAnotherType(IAudioPlayer.class),
                    mTaskExecutor);
        } catch (JComException e) {
            throw new EditorException(e);
        }
    }

    public void dispose() {
        // The speech control is disconnected before the editor control is released, so it stops
        // writing into that control.
        if (mSpeechControl != null) {
            mSpeechControl.disconnect();
            mSpeechControl = null;
        }
        try {
            // The listener is removed before the release so events stop reaching it. A
            // JComException here is only logged, so dispose does not fail because of it.
            mEditorCtrl._JComRemoveEventListener(mEventListener);
            mEditorCtrl.__release();
        } catch (JComException e) {
            DebugUtilities.printException("Could not release the M*Modal editor control", e);
        }
    }
}
