/*
 * Runs editor commands on the Swing event thread and tells registered listeners after each one
 * succeeds. selectReportTemplate and insertQuickText each queue a Runnable with invokeLater that
 * calls ReportEditor. On success they wrap the matching listener call in a CommandEvent, and
 * fireCommandEvent hands it to every listener in registration order. When the editor throws
 * EditorException, it is logged and no event is fired.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.gui;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.datamodels.worklistcommon.mmr.MultiModalQuickText;
import com.syrobex.lib.desktoputilities.editor.EditorException;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.integration.multimethodreporting.EditorCommandExecutor;
import com.syrobex.rwl.integration.multimethodreporting.EditorCommandExecutorListener;
import com.syrobex.rwl.integration.multimethodreporting.template.MultiModalTemplatePreview;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

public final class MutlMethodEditorCommandExecutor implements EditorCommandExecutor {
    private final ReportEditor mReportEditor;
    /**
     * Raw list of EditorCommandExecutorListener; a listener registered twice receives each event
     * twice.
     */
    private final List mCommandExecutorListeners;

    public MutlMethodEditorCommandExecutor(final ReportEditor reportEditor) {
        mReportEditor = reportEditor;
        mCommandExecutorListeners = new ArrayList();
    }

    public void addEditorCommandExecutorListener(final EditorCommandExecutorListener listener) {
        mCommandExecutorListeners.add(listener);
    }

    public void selectReportTemplate(final MultiModalTemplatePreview multiModalTemplate) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    // The listeners are told only when setSelectedTemplate returns true; a false
                    // result ends the command silently.
                    if (mReportEditor.setSelectedTemplate(multiModalTemplate, true, false)) {
                        fireCommandEvent(new CommandEvent() {
                            public void send(final EditorCommandExecutorListener listener) {
                                listener.reportTemplateSelected(multiModalTemplate);
                            }
                        });
                    }
                } catch (final EditorException ex) {
                    DebugUtilities.printException("Unable to select template " + multiModalTemplate, ex);
                }
            }
        });
    }

    public void insertQuickText(final MultiModalQuickText quickText) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    mReportEditor.insertQuickTextIntoEditor(quickText);
                    // The insert event fires whenever insertQuickTextIntoEditor returns without
                    // throwing.
                    fireCommandEvent(new CommandEvent() {
                        public void send(final EditorCommandExecutorListener listener) {
                            listener.quickTextInserted(quickText);
                        }
                    });
                } catch (final EditorException ex) {
                    DebugUtilities.printException("Unable to insert quick text " + quickText, ex);
                }
            }
        });
    }

    private void fireCommandEvent(final CommandEvent event) {
        // Events are fired only from the invokeLater runnables above, so this check holds for both
        // commands.
        EventQueueUtilities.ensureEventDispatcherThread();

        // The loop runs over a copy, so a listener that registers another listener during dispatch
        // causes no ConcurrentModificationException; the new one gets events from the next fire
        // on.
        for (final Iterator it = new ArrayList(mCommandExecutorListeners).iterator(); it.hasNext();) {
            final EditorCommandExecutorListener listener = (EditorCommandExecutorListener)it.next();
            event.send(listener);
        }
    }

    /**
     * Wraps one listener method call so fireCommandEvent can deliver any command's notification
     * with the same loop.
     */
    public interface CommandEvent {
        void send(final EditorCommandExecutorListener listener);
    }
}
