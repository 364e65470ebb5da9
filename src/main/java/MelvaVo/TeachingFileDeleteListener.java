/*
 * Handles the two delete commands from teaching-file menus: deleting selected cases and deleting
 * selected collections. Each asks for confirmation, then runs the deletion through a cancellable
 * background worker using the owner frame's context. On success, case deletion passes the deleted
 * cases to the frame extender's setSearchResults. Collection deletion rebuilds the master table
 * without the deleted collections. On failure the error is logged and shown in a dialog.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Table.DataModelTableModel;
import GuiUtilities.Table.TableSorter;
import GuiUtilities.Worker.WorkerControllerUtilities;

import com.syrobex.teachingfile.TeachingFileServices;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class TeachingFileDeleteListener implements ActionListener {
    private SearchFrame owner;
    private MasterDetailProvider selectionSource;
    private boolean masterSelection;

    public TeachingFileDeleteListener(SearchFrame owner, MasterDetailProvider selectionSource, boolean masterSelection) {
        this.owner = owner;
        this.masterSelection = masterSelection;
        this.selectionSource = selectionSource;
    }

    public void actionPerformed(ActionEvent evt) {
        // The event source must be a JMenuItem, or the cast throws ClassCastException.
        final String actionCommand = ((JMenuItem)evt.getSource()).getActionCommand();

        // Matches the exact command strings, and any other command is ignored.
        if (actionCommand.equals("Delete selected cases")) {
            deleteSelectedCases();
        } else if (actionCommand.equals("Delete selected collections")) {
            deleteSelectedCollections();
        }
    }

    private void refreshTable(Collection cases) {
        TeachingCaseMenuActions.getFrameExtender(owner).setSearchResults(cases);
    }

    private void deleteSelectedCases() {
        final Collection selections;
        // The constructor flag decides whether cases come from the master table or the detail
        // table.
        if (masterSelection) {
            selections = selectionSource.getPanel().getMasterSelections();
        } else {
            selections = selectionSource.getPanel().getDetailSelections();
        }

        // The selection is captured before confirming, and declining returns before any worker is
        // started.
        if (!confirmDelete("teaching case", selections.size())) {
            return;
        }

        final ProtocolRepository context = owner.getContext();
        // The deletion runs in the worker's execute method; cancel does nothing.
        WorkerControllerUtilities.createCancellableController(
            new TeachingFileWorker(context) {
                public Object execute(TeachingFileServices service) throws Exception {
                    service.deleteCases(selections);
                    return null;
                }

                public void handleCancel() {
                }

                public void handleSuccess(Object o) {
                    refreshTable(selections);
                }

                public void handleException(Exception exception) {
                    showDeleteError("Error deleting teaching cases from the PACS.", toUserMessage(exception, "Error deleting cases."), exception);
                }
            }, owner, IconLoader.getIcon("connect-to-server.png"), "Searching Teaching Files").start();
    }

    private void deleteSelectedCollections() {
        // Collections are always taken from the master table, whatever the master-selection flag
        // is.
        final Collection collections = selectionSource.getPanel().getMasterSelections();

        if (!confirmDelete("teaching collection", collections.size())) {
            return;
        }

        final ProtocolRepository context = owner.getContext();
        WorkerControllerUtilities.createCancellableController(
            new TeachingFileWorker(context) {
                public Object execute(TeachingFileServices service) throws Exception {
                    service.deleteCollections(collections);
                    return null;
                }

                public void handleCancel() {
                }

                public void handleSuccess(Object o) {
                    // Unwraps the sorter to reach the underlying model, copies all its rows,
                    // removes the deleted collections by equals, and installs what remains as the
                    // new master model.
                    DataModelTableModel model = (DataModelTableModel)((TableSorter)(getSelectionSource(TeachingFileDeleteListener.this).getPanel().getMasterTable().getModel())).getTableModel();
                    List newSelections = new ArrayList(model.getAllRows());
                    newSelections.removeAll(collections);
                    getSelectionSource(TeachingFileDeleteListener.this).getPanel().setMasterTableModel(newSelections);
                }

                public void handleException(Exception exception) {
                    showDeleteError("Error deleting teaching collections from the PACS", toUserMessage(exception, "Error deleting collections."), exception);
                }
            }, owner, IconLoader.getIcon("connect-to-server.png"), "Searching Teaching Files").start();
    }

    /**
     * For example, a count of 3 gives "Are you sure you want to delete these 3 teaching cases?"
     * and a count of 1 or 0 gives "this teaching case?". It returns true only when the user picks
     * Yes.
     */
    private boolean confirmDelete(String caseType, int selectionCount) {
        String message = "Are you sure you want to delete ";
        if (selectionCount > 1) {
            message += "these " + selectionCount + " " + caseType + "s?";
        } else {
            message += "this " + caseType + "?";
        }

        return MultiMonitorOptionDialog.showConfirmDialog(owner, message, "Delete " + caseType + "s", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;}

    /**
     * Logs the short and long messages together with the exception, then shows the long message in
     * an error dialog titled with the short one.
     */
    private void showDeleteError(final String message, String longMessage, final Throwable throwable) {
        Log.exception(message + ": " + longMessage, throwable);
        MultiMonitorOptionDialog.showConfirmDialog(owner, longMessage, message, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Static bridges give the anonymous worker classes access to private members of this listener.
     */
    public static void refreshTableFor(TeachingFileDeleteListener teachingFileDeleteListener, Collection selections) {
        teachingFileDeleteListener.refreshTable(selections);
    }

    public static void showErrorFor(TeachingFileDeleteListener teachingFileDeleteListener, String message, String longMessage, Throwable throwable) {
        teachingFileDeleteListener.showDeleteError(message, longMessage, throwable);
    }

    public static MasterDetailProvider getSelectionSource(TeachingFileDeleteListener teachingFileDeleteListener) {
        return teachingFileDeleteListener.selectionSource;
    }
}
