/*
 * Supplies the Swing actions behind the quick text manager: close, create, duplicate, edit,
 * rename, delete, and switching between all, public and private lists. Each action first logs its
 * name, then works on the screen's selected quick text where it needs one. Create, duplicate and
 * edit all open a QuickTextEditorDialog through showEditor; they differ only in the starting quick
 * text and the mode. Rename opens a RenameQuickTextDialog. Delete asks for confirmation, then runs
 * a delete task on a GlassPaneExecutor, and that task ends with the factory's after-delete task.
 */
package com.syrobex.lib.desktoputilities.quicktext.gui;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import com.syrobex.datamodels.worklistcommon.mmr.QuickText;
import com.syrobex.datamodels.worklistcommon.mmr.QuickTextFactory;
import com.syrobex.datamodels.worklistcommon.mmr.QuickTextUtilities;
import com.syrobex.lib.desktoputilities.editor.EditorPanelFactory;
import com.syrobex.lib.desktoputilities.editor.EditorWrapperFactory;
import com.syrobex.lib.desktoputilities.persistence.CachingPersister;
import com.syrobex.lib.desktoputilities.quicktext.gui.QuickTextEditorDialog.Mode;
import com.syrobex.lib.desktoputilities.util.task.GlassPaneExecutor;
import com.syrobex.lib.desktoputilities.util.task.SimpleNamedTask;
import com.syrobex.lib.desktoputilities.util.task.TaskExceptionHandler;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.awt.event.ActionEvent;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

public class QuickTextManagerActions {
    
    private final QuickTextManagerScreen mQuickTextManagerScreen;
    private final EditorWrapperFactory mEditorWrapperFactory;
    private final CachingPersister mQuickTextProvider;
    private final QuickTextFactory mQuickTextFactory;
    private final EditorPanelFactory mEditorPanelFactory;
    private final PreferenceNodeInterface mPreferencesRoot;
    private final QuickTextManagerFactory mManagerFactory;
    /**
     * Runs inside the delete task, right after the persister has deleted the item, with the same
     * quick text.
     */
    private final SimpleNamedTask mAfterDeleteTask;
    private final TaskExceptionHandler mTaskExceptionHandler;
    
    public QuickTextManagerActions(QuickTextManagerScreen quickTextManagerScreen, EditorWrapperFactory editorWrapperFactory, 
                                   CachingPersister quickTextProvider, QuickTextFactory quickTextFactory, 
                                   PreferenceNodeInterface preferencesRoot, EditorPanelFactory editorPanelFactory, 
                                   QuickTextManagerFactory managerFactory) {
        mQuickTextManagerScreen = quickTextManagerScreen;
        mEditorWrapperFactory = editorWrapperFactory;
        mQuickTextProvider = quickTextProvider;
        mPreferencesRoot = preferencesRoot;
        mEditorPanelFactory = editorPanelFactory;
        mQuickTextFactory = quickTextFactory;
        mManagerFactory = managerFactory;
        mAfterDeleteTask = managerFactory.getAfterDeleteAction();
        // Built once for the manager component and shared by every delete run.
        mTaskExceptionHandler = managerFactory.createTaskExceptionHandler(mQuickTextManagerScreen.getComponent());
    }

    /**
     * Named "Close" even though the method says ok; it only closes the manager screen.
     */
    public Action createOkAction() {
        return new AbstractAction("Close") {            
            public void actionPerformed(ActionEvent event) {
                logAction(this);
                mQuickTextManagerScreen.close();
            }
        };
    }

    public Action createNewAction() {
        return new AbstractAction("Create...") {            
            public void actionPerformed(ActionEvent event) {
                logAction(this);
                // CREATE starts from a fresh empty quick text, so the editor opens with no
                // content.
                QuickText quickText = mQuickTextFactory.createEmptyQuickText();
                showEditor(quickText, Mode.CREATE);
            }
        };
    }

    public Action createDuplicateAction() {
        return new AbstractAction("Duplicate...") {            
            public void actionPerformed(ActionEvent event) {
                logAction(this);
                // Needs a selection, since its name, description and content are read. Everything
                // else comes from createEmptyQuickText rather than from the selected quick text.
                QuickText oldQuickText = mQuickTextManagerScreen.getSelectedQuickText();
                QuickText newQuickText = mQuickTextFactory.createEmptyQuickText();
                newQuickText =  mQuickTextFactory.createBuilder(newQuickText)
                                                 .setName(determineDuplicateName(oldQuickText))
                                                 .setDescription(oldQuickText.getDescription())
                                                 .setContent(oldQuickText.getContent())
                                                 .build();

                showEditor(newQuickText, Mode.DUPLICATE);
            }
        };
    }

    public Action createEditAction() {
        return new AbstractAction("Edit...") {            
            public void actionPerformed(ActionEvent event) {
                logAction(this);
                // EDIT opens the selected quick text itself, so the editor dialog rebuilds it from
                // this instance when saving.
                QuickText quickText = mQuickTextManagerScreen.getSelectedQuickText();
                showEditor(quickText, Mode.EDIT);
            }
        };
    }

    public Action createRenameAction() {
        return new AbstractAction("Rename...") {            
            public void actionPerformed(ActionEvent event) {
                logAction(this);
                QuickText quickText = mQuickTextManagerScreen.getSelectedQuickText();
                // The manager component serves as the parent window; the rename dialog gets the
                // same persister, factory and manager factory.
                new RenameQuickTextDialog(mQuickTextManagerScreen.getComponent(), quickText, mQuickTextProvider, mQuickTextFactory, mManagerFactory)
                                          .show();
            }
        };    
    }

    public Action createDeleteAction() {
        return new AbstractAction("Delete") {            
            public void actionPerformed(ActionEvent event) {
                logAction(this);
                QuickText quickText = mQuickTextManagerScreen.getSelectedQuickText();
                int messageType = JOptionPane.OK_OPTION;
                int result = MultiMonitorOptionDialog.showConfirmDialog(mQuickTextManagerScreen.getComponent(), 
                                                                        "Are you sure you want to delete the quick text \"" 
                                                                                + quickText.getName() + "\"?",                                                                       
                                                                        "Delete Quick Text", 
                                                                        messageType);
                // Any answer other than OK, including closing the confirmation dialog, leaves the
                // quick text untouched and only logs the choice.
                if (result != JOptionPane.OK_OPTION) {
                    DebugUtilities.printTrace("User decided not to delete quick text \"" + quickText.getName() + "\"");
                    return;
                }

                // A new task and executor are built on every press; the executor covers the
                // manager component while the task runs.
                SimpleNamedTask task = createDeleteQuickTextTask(mQuickTextProvider, mAfterDeleteTask);
                GlassPaneExecutor glassPaneExecutor = GlassPaneExecutor.build(mQuickTextManagerScreen.getComponent(), 
                                                                              mTaskExceptionHandler, false);
                
                glassPaneExecutor.executeTask(task, quickText, "Contacting service to " + task.getActionName() + " quick text...");
            }
        };    
    }
    
    public Action createShowAllAction() {
        return new AbstractAction("All Quick Texts") {
            public void actionPerformed(ActionEvent e) {
                logAction(this);
                // The three list filters only forward to the screen and depend on no selection.
                mQuickTextManagerScreen.showAll();
            }
        };
    }

    public Action createShowPublicAction() {
        return new AbstractAction("Public Quick Texts") {
            public void actionPerformed(ActionEvent e) {
                logAction(this);
                mQuickTextManagerScreen.showPublic();
            }
        };
    }

    public Action createShowPrivateAction() {
        return new AbstractAction("My Quick Texts") {
            public void actionPerformed(ActionEvent e) {
                logAction(this);
                mQuickTextManagerScreen.showPrivate();
            }
        };
    }

    /**
     * The manager component is the parent of the editor dialog. Because that dialog is modal,
     * show() returns only once the editor is closed.
     */
    private void showEditor(QuickText qt, Mode mode) {
        QuickTextEditorDialog dialog = new QuickTextEditorDialog(mQuickTextManagerScreen.getComponent(), 
                                                                 mEditorWrapperFactory, qt, 
                                                                 mode, mQuickTextProvider, mQuickTextFactory, 
                                                                 mPreferencesRoot, mEditorPanelFactory, 
                                                                 mManagerFactory);
        dialog.show();
    }

    /**
     * Reads the NAME value that each AbstractAction got from its constructor; for example, Delete
     * logs "User pressed Delete in the quick text manager".
     */
    private static void logAction(Action action) {
        String actionName = (String)action.getValue(Action.NAME);
        DebugUtilities.printTrace("User pressed " + actionName + " in the quick text manager");
    }

    /**
     * Collects the known names from the persister's content, then proposes "Copy of" plus the
     * original name. If that is taken, a number is appended. For example, with "Copy of Letter"
     * and "Copy of Letter 1" both taken, the result is "Copy of Letter 2".
     */
    private String determineDuplicateName(QuickText quickText) {
        Set knownQuickTextNames = QuickTextUtilities.extractKnownQuickTextNames(mQuickTextProvider.getContent());
        String candidate = "Copy of " + quickText.getName();
        if (knownQuickTextNames.contains(candidate)) {
            candidate = createNextDuplicteName(candidate, knownQuickTextNames);
        }
        
        return candidate;
    }

    /**
     * Tries suffixes 1 to 1023 in order and returns the first free "name N". If all are taken, it
     * returns oldName unchanged, which is the already-used candidate.
     */
    public static String createNextDuplicteName(String oldName, Set knownQuickTextNames) {
        for (int i = 1; i < 1024; ++i) {
            String candidate = String.format("%s %d", oldName, i);                                
            if (!knownQuickTextNames.contains(candidate)) {
                return candidate;
            }
        }
        
        return oldName;
    }

    /**
     * The after-delete task runs only if deleteItem returned without throwing; any exception goes
     * to the executor's handler.
     */
    private static SimpleNamedTask createDeleteQuickTextTask(final CachingPersister quickTextProvider, 
                                                             final SimpleNamedTask afterDeleteTask) {
        return new SimpleNamedTask("delete", "quick text") {            
            public void executeInternal(QuickText quickText) throws Exception {
                DebugUtilities.printTrace("Deleting quick text \"" + quickText.getName() + "\"");
                quickTextProvider.deleteItem(quickText);
                afterDeleteTask.execute(quickText);
            }
            
            @Override
            public void executeInternal(Object quickText) throws Exception {
                // Casts and forwards to the QuickText overload, so any other argument type throws
                // ClassCastException.
                executeInternal((QuickText)quickText);
            }
        };
    }

}
