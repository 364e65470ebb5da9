/*
 * Fetches the stored report for a worklist item's dictation and hands it to a listener, or warns
 * the user and discards the transcription. requestOriginalReport runs the fetch task through
 * CallableUtilities, with the event-thread invoker for the result handlers. A null report means
 * the original dictation is not yet transcribed. That case and any fetch failure both show a
 * warning dialog over the component's window, then close and discard the transcription identified
 * by mUtii through the TranscriptionControl.
 */
package com.syrobex.twl.totranscribe;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import HtmlUtilities.HtmlUtilities;

import com.google.common.base.Preconditions;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;
import com.syrobex.transcriptionistworklistservice.lib.Report;
import com.syrobex.twl.dataservice.TranscriptionistDataService;
import com.syrobex.twl.workflow.mediator.TranscriptionControl;
import com.syrobex.twl.workflow.mediator.UniversalTranscriptionItemId;

import java.awt.Window;
import java.util.concurrent.Callable;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class ReportRetriever {
    private final TranscriptionistDataService mTranscriptionistDataService;
    private final TranscriptionControl mTranscriptionControl;
    /**
     * Identifies the transcription that a failed or empty fetch closes and discards.
     */
    private final UniversalTranscriptionItemId mUtii;

    public ReportRetriever(TranscriptionistDataService transcriptionistDataService,
            TranscriptionControl transcriptionControl, UniversalTranscriptionItemId utii) {
        mTranscriptionistDataService = transcriptionistDataService;
        mTranscriptionControl = transcriptionControl;
        mUtii = utii;
    }

    /**
     * Returns the TaskController of the started call. The listener is called only with a non-null
     * report; otherwise the component must be inside a window when the handler runs.
     */
    public TaskController requestOriginalReport(final JComponent currentComponent, final TranscriptionistWorklistItem item,
            final ReportRetrievedCallListener listener) {
        return CallableUtilities.execute(createGetReportTask(item),
                createGetReportCallListener(currentComponent, item, listener), Invoker.EVENT_THREAD_INVOKER);
    }

    private CallAdapter createGetReportCallListener(final JComponent currentComponent,
            final TranscriptionistWorklistItem item, final ReportRetrievedCallListener listener) {
        return new CallAdapter<Report>() {
            @Override
            public void handleSuccess(Report report) {
                // A null report blocks transcribing the addendum. The message names the affected
                // accession numbers through the item's UI string.
                if (report == null) {
                    String message = "You cannot transcribe an addendum until the original dictation is transcribed.<br/>"
                            + "Dictations with the following accession numbers are affected: " + item.getUiString();
                    discardWithMessage(currentComponent, HtmlUtilities.addHtmlAndBodyTags(message));
                } else {
                    listener.reportRetrieved(report);
                }
            }

            @Override
            public void handleException(Exception e) {
                // Every exception from the fetch task ends here and is shown to the user as a
                // communication error.
                DebugUtilities.printException("Could not talk to PACS", e);
                discardWithMessage(currentComponent, HtmlUtilities
                        .addHtmlAndBodyTags("Communication Error<br/>Cannot retrieve the report from the PACS. Try again later."));
            }
        };
    }

    private void discardWithMessage(JComponent currentComponent, String message) {
        Window parentWindow = SwingUtilities.windowForComponent(currentComponent);
        // The dialog needs a parent window. A component not yet placed in a window fails here,
        // before any dialog is shown or anything is discarded.
        Preconditions.checkNotNull(parentWindow,
                "Should not loadEditorContents until component is placed in a window.");
        MultiMonitorOptionDialog.showMessageDialog(parentWindow, message,
                "Cannot transcribe report", JOptionPane.WARNING_MESSAGE);
        // The discard runs after the dialog call, so the transcription is closed on both the
        // no-report path and the error path.
        mTranscriptionControl.closeAndDiscard(mUtii);
    }

    /**
     * The raw Callable type is why the unchecked warning is suppressed. The task looks up the
     * worklist service at call time and fetches the report by the item's dictation id.
     */
    @SuppressWarnings("unchecked")
    private Callable createGetReportTask(final TranscriptionistWorklistItem item) {
        return new Callable<Report>() {
            @Override
            public Report call() throws Exception {
                return mTranscriptionistDataService.getTranscriptionistWorklistService()
                        .getReport(item.getDictationId());
            }
        };
    }

}
