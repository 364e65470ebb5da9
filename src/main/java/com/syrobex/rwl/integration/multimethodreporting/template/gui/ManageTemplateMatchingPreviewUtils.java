/*
 * Loads template previews in the background, fills the template table with them, and keeps the
 * HTML preview panel in step with the table selection. retrieveTemplatePreviews polls the preview
 * provider until it returns a list, times out or is cancelled, and hands the outcome to a listener
 * such as the one from buildRetrieveTemplatePreviewsCallListener. On success that listener
 * replaces the model's data and then asks the persister to merge persisted data into the rows,
 * whose own listener records the rows as originals and notifies the table. Retrieval failures show
 * an error dialog and close the screen.
 */
package com.syrobex.rwl.integration.multimethodreporting.template.gui;

import com.syrobex.lib.desktoputilities.previewpanel.HtmlPreviewPanel;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.integration.multimethodreporting.ReportTemplatePreviewProvider;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.table.ManageTemplateModel;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.table.ManageTemplateRow;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.table.ManageTemplateTable;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.table.ManageTemplateTableModel;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.CancellableCallable;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ManageTemplateMatchingPreviewUtils {

    public static final String EMPTY_TEMPLATE_PREVIEW = "Select a template to view a preview";

    public static TaskController retrieveTemplatePreviews(
            final ReportTemplatePreviewProvider previewProvider, final CallListener listener) {
        CancellableCallable<List> retrieveTemplateTask = new CancellableCallable<List>() {
            // Set by cancel and checked only at the top of each polling loop, so a cancel during
            // the 2-second sleep takes effect only after that sleep and one more provider call.
            public boolean mCancelled = false;

            public List call() throws Exception {
                List templateList = null;
                templateList = previewProvider.getTemplatePreviews();
                // A null result means the previews are not ready yet; polling repeats every 2000
                // ms and, with fast provider calls, throws the timeout after roughly 60 retries
                // once 120000 ms have passed since the first call.
                int retryIntervalMs = 2000;
                long startTime = System.currentTimeMillis();
                while (templateList == null && !mCancelled) {
                    // Wait for up to 2 minutes
                    if (System.currentTimeMillis() - startTime >= 120000) {
                        throw new TemplateRetrievalTimeoutException();
                    }
                    DebugUtilities
                            .printDebug("Templates have not been retrieved from MModal servers yet, will retry in 2 seconds");
                    Thread.sleep(retryIntervalMs);
                    templateList = previewProvider.getTemplatePreviews();
                }

                return templateList;
            }

            @Override
            public void cancel() {
                DebugUtilities.printTrace("Cancelling template retrieval.");
                mCancelled = true;
            }
        };
        return CallableUtilities.execute(retrieveTemplateTask, listener, Invoker.EVENT_THREAD_INVOKER);
    }

    public static void updatePreviewPanel(HtmlPreviewPanel previewPanel, ManageTemplateTable templateTable) {
        // Zero selected rows shows the placeholder text, more than one shows a notice, and exactly
        // one shows that row's template preview content.
        if (templateTable.getSelectedRowCount() == 0) {
            previewPanel.updateContent(new JLabel(EMPTY_TEMPLATE_PREVIEW));
        } else if (templateTable.getSelectedRowCount() > 1) {
            previewPanel.updateContent(new JLabel("Preview is not available when multiple templates are selected"));
        } else {
            ManageTemplateRow selectedItem = (ManageTemplateRow) templateTable.getItemAt(templateTable.getSelectedRow());
            String previewContent = selectedItem.getTemplate().getPreviewContent();
            previewPanel.updateContent(previewContent);
        }
    }

    public static CallListener buildRetrieveTemplatePreviewsCallListener(
            final ManageTemplateMatchingScreen screen, final ManageTemplateTableModel model,
            final TemplatePersister persister) {
        CallListener retrieveTemplatesListener = new CallAdapter<List>() {
            @Override
            public void handleSuccess(List templatePreviews) {
                // A null list, which the polling task returns when cancelled before any list
                // arrived, only removes the loading overlay and leaves the table untouched.
                if (templatePreviews == null) {
                    screen.setGlassPaneEnabled(screen.getLoadingProgressPanel().getProgressPanel(), false);
                    return;
                }
                // The model is refilled before persisted data is applied, because
                // updateRowsWithPersistedData works on the rows the model holds after replaceData.
                DebugUtilities.printTrace("Retrieved " + templatePreviews.size() + " template previews.");
                ((ManageTemplateModel) model.getModel()).replaceData(templatePreviews);
                persister.updateRowsWithPersistedData(((ManageTemplateModel) model.getModel()).getTemplateRows(),
                        buildUpdateRowsCallListener(screen, model));
                // The loading overlay is hidden right after the merge is started, and hidden again
                // by the update listener's handleFinally.
                screen.setGlassPaneEnabled(screen.getLoadingProgressPanel().getProgressPanel(), false);
            }

            @Override
            public void handleException(Exception e) {
                String errorMessage = "Unexpected error while retrieving templates.";
                // A timeout gets its own message and a warning log, any other exception is logged
                // with its stack; either way the user sees an error dialog and the screen closes.
                if (e instanceof TemplateRetrievalTimeoutException) {
                    errorMessage = "Unable to retrieve templates from server.";
                    DebugUtilities.printWarning("There was a timeout while attempting to retrieve templates");
                } else {
                    DebugUtilities.printException(
                            "Failed to retrieve template previews from MultiMethodCommunicator", e);
                }

                JOptionPane
                        .showMessageDialog(
                                screen.getDialog(),
                                errorMessage + "\n\nPlease contact your PACS administrator for assistance.",
                                "Failed to connect to server", JOptionPane.ERROR_MESSAGE);
                screen.close();
            }

            @Override
            public void handleCancel() {
                // Cancelling removes the overlay and closes the screen without showing any
                // message.
                screen.setGlassPaneEnabled(screen.getLoadingProgressPanel().getProgressPanel(), false);
                screen.close();
            }
        };
        return retrieveTemplatesListener;
    }

    private static CallListener buildUpdateRowsCallListener(final ManageTemplateMatchingScreen screen,
            final ManageTemplateTableModel model) {
        return new CallAdapter<Map<String, List<String>>>() {

            @Override
            public void handleSuccess(Map<String, List<String>> map) {
                // Once persisted data is in the rows, rememberAllOriginalRows records the current
                // rows as originals, then the table is told its rows were updated.
                DebugUtilities.printTrace("Update rows listener received " + map.size());
                ((ManageTemplateModel) model.getModel()).rememberAllOriginalRows();
                model.fireTableRowsUpdated(0, model.getRowCount());
            }

            @Override
            public void handleException(Exception exception) {
                // A failure is only logged: no rows are recorded as originals and no table update
                // is fired, but handleFinally still clears the overlay.
                DebugUtilities.printException("Failed to retrieve persisted template associations", exception);
            }

            @Override
            public void handleFinally() {
                screen.setGlassPaneEnabled(screen.getLoadingProgressPanel().getProgressPanel(), false);
            }

        };
    }

}
