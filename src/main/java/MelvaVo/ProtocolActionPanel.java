/*
 * Builds the toolbar of item actions for a repository panel and runs each action against the
 * selection controller and the ClassifierSettings store. Most actions delegate to a private
 * method, and updateState works out their enabled state and tooltips from the single selection,
 * the privilege flag and the store's online status. Store operations are asynchronous:
 * createAsyncReturn shows the progress display, resets the controller and returns a callback that
 * reports the outcome, closes the view and forwards the result to an optional next step. Saving,
 * sharing and refreshing chain store calls through ChainedAsyncReturn subclasses, so the value one
 * step reports is handed to the next.
 */
package MelvaVo;

import DataModels.SearchFramework.Match;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Dialog.ValueValidator;
import GuiUtilities.Util.GuiUtilities;

import StringUtilities.StringCheck;

import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.preferences.persistence.exception.PersistentPreferenceItemConflictException;
import com.syrobex.tools.lib.concurrent.CancellationException;
import com.syrobex.tools.lib.concurrent.ExecutionException;
import com.syrobex.tools.lib.concurrent.easyasync.AsyncResult;
import com.syrobex.tools.lib.concurrent.easyasync.AsyncReturn;
import com.syrobex.tools.lib.concurrent.easyasync.ChainedAsyncReturn;
import com.syrobex.viewer.studyclassifiermatchingrules.MatchingRuleType;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ProtocolActionPanel
{
    /**
     * Button captions for the AbstractActions; renameLabel is also passed to the rename name
     * dialog.
     */
    private static final String newLabel = "New";    
    private static final String editLabel = "Edit";
    private static final String deleteLabel = "Delete";
    private static final String duplicateLabel = "Duplicate";
    private static final String shareLabel = "Share";
    private static final String renameLabel = "Rename";
    private static final String importLabel = "Import...";
    private static final String exportLabel = "Export...";
    private static final String editRuleLabel = "Edit Rule...";
    
    private final Action newAction;    
    private final Action editAction;
    private final Action deleteAction;
    private final Action duplicateAction;
    private final Action shareAction;
    private final Action renameAction;
    private final Action exportAction;
    private final Action importAction;
    /**
     * Null unless the panel was built for StepKind.COMPLETE with a scope other than
     * NameFormatter.MG; every use of it checks for null first.
     */
    private final Action editRuleAction;
    
    /**
     * Root component returned by getComponent, built once in the constructor after all actions
     * exist, because buildToolbar reads editRuleAction.
     */
    private final JComponent toolbar;

    /**
     * Supplies the online check and carries out the asynchronous update, save, delete, publish and
     * refresh calls as well as the repository used by import.
     */
    private final ClassifierSettings remoteStore;
    private final ProgressDisplay statusReporter;
    private final RepositoryPanel selectionController;
    private final String itemName;
    /**
     * Whether the user may modify and share public (checked) items; wherever public items are
     * involved it is combined with remoteStore.isOnline().
     */
    private final boolean privileged;
    /**
     * Passed to the protocol import, and when it is NameFormatter.MG no Edit Rule action is
     * created.
     */
    private final NameFormatter scope;
    
    /**
     * All actions are created before the toolbar is built, because buildToolbar places them and
     * tests editRuleAction for null. Import and export actions are always created, but only
     * StepKind.COMPLETE puts them on the toolbar.
     */
    public ProtocolActionPanel(ClassifierSettings remoteStore, RepositoryPanel selectionController, boolean privileged, ProgressDisplay statusReporter, StepKind step, String itemName, NameFormatter scope)
    {
        this.remoteStore = remoteStore;
        this.selectionController = selectionController;
        this.privileged = privileged;
        this.statusReporter = statusReporter;
        this.itemName = itemName;
        this.scope = scope;
       
        newAction = createNewAction(newLabel);        
        editAction = createEditAction(editLabel);
        renameAction = createRenameAction(renameLabel);         
        exportAction = createExportAction(exportLabel);
        importAction = createImportAction(importLabel);
        deleteAction = createDeleteAction(deleteLabel);
        duplicateAction = createDuplicateAction(duplicateLabel);
        shareAction = createShareAction(shareLabel);
        
        if (step == StepKind.COMPLETE && scope != NameFormatter.MG) 
        {
            editRuleAction = createEditRuleAction(editRuleLabel);
        }
        else
        {
            editRuleAction = null;
        }
        
        toolbar = buildToolbar(step);
    }
    
    public JComponent getComponent()
    {
        return toolbar;
    }
    
    /**
     * Returns an empty panel for StepKind.NONE. Otherwise the main actions go on the west of a
     * BorderLayout panel and the import/export group on the east. Only COMPLETE adds Rename, the
     * optional Edit Rule and the import/export buttons; other steps get a shorter toolbar and an
     * empty east panel.
     */
    private JComponent buildToolbar(StepKind step)
    {
        if (step == StepKind.NONE)
        {
            return new JPanel();
        }
       
        JPanel toolbar;
        if (step == StepKind.COMPLETE) 
        {
            if (editRuleAction == null)
            {
                toolbar = ViewEditorPanels.createToolbar(
                    newAction,
                    duplicateAction,
                    editAction,
                    renameAction,
                    shareAction,
                    deleteAction);
                }
            else
            {
                toolbar = ViewEditorPanels.createToolbar(
                        newAction,
                        duplicateAction,
                        editAction,
                        renameAction,
                        shareAction,
                        deleteAction,
                        editRuleAction);
            }
        }
        else 
        {
           toolbar = ViewEditorPanels.createToolbar(
                   newAction,
                   duplicateAction,
                   editAction,
                   shareAction,
                   deleteAction);
        }

        // Stays an empty placeholder for steps other than COMPLETE, so the east slot of the
        // BorderLayout still gets a component.
        JPanel addToolbar = new JPanel();
        if (step == StepKind.COMPLETE)
        {
            addToolbar = ViewEditorPanels.createToolbar(importAction, exportAction);
        }
        
        JPanel topToolbar = new JPanel(new BorderLayout());
        topToolbar.add(toolbar, BorderLayout.WEST);
        topToolbar.add(addToolbar, BorderLayout.EAST);
        return topToolbar;
    }
 
    public Action getEditAction()
    {
        return editAction;
    }   
    
    /**
     * Disables every toolbar action except import and export, which keep their current state;
     * updateState recomputes all of them from the selection.
     */
    public void disableActions()
    {
        newAction.setEnabled(false);        
        editAction.setEnabled(false);
        deleteAction.setEnabled(false);
        duplicateAction.setEnabled(false);        
        shareAction.setEnabled(false);
        renameAction.setEnabled(false);
        if (editRuleAction!= null) editRuleAction.setEnabled(false);
    }
    
    /**
     * Every flag starts from isSingleSelection, and the && short-circuit means the item from
     * getItemTree is only dereferenced when getAllItems() holds exactly one entry. Example: a
     * checked item, a privileged user and an offline store give isModifiable false, so Edit,
     * Rename, Delete and Edit Rule are disabled and all show the offline tooltip.
     */
    public void updateState()
    {
       SelectableItem selectableItem = selectionController.getItemTree();
       boolean isSingleSelection = selectionController.getAllItems().size() == 1;
       boolean isModifiable = isSingleSelection && (isModifiable(selectableItem));
       boolean isVisible = isSingleSelection && selectableItem.isVisible();
       boolean isEditable = isSingleSelection && isVisible && selectableItem.isEditable();
        
        // Update button state based on selection

       newAction.setEnabled(true);
       
       // Only a single selection can be duplicated
       
       duplicateAction.setEnabled(isSingleSelection && isEditable);
       
       // Only a single selection can be edited/renamed
       // - must be either a private item
       // - or a public item which we have the privileges to edit and we are in online mode.
       editAction.setEnabled(isModifiable && isEditable);
       renameAction.setEnabled(isModifiable && isEditable);
       
       // Delete needs visibility but not editability, so a visible, modifiable item that is not
       // editable can still be deleted though not edited or renamed.
       deleteAction.setEnabled(isModifiable && isVisible);
       // A selection is deletable if it's not checked, or if we are in online mode and have the necessary privileges.
       
       // Only a single selection can be shared
       // - must be a private item
       // - be online
       // - have the necessary privileges
       boolean sharable = (remoteStore.isOnline() && isSingleSelection && (!selectableItem.isChecked()) && privileged && isVisible);
       shareAction.setEnabled(sharable);
       
       String tooltip = getModifyTooltip(selectableItem); // edit and delete use the same tooltip

       if (!(editRuleAction == null))
       {
           // Only a single selection can be use to create a matching rule
           // -must be either a private item
           // -or a public item which we have the privileges to edit and we are in online mode. 
           RepositoryPanel repositoryPanel = selectionController;
           MatchingRuleType matchingRuleType = ((ProtocolLibraryController) repositoryPanel).getRuleTable().getMatchingRuleType();

           // Rule editing is also disabled while the rule table shows MatchingRuleType.ALL, a type
           // getRuleMatch has no case for.
           editRuleAction.setEnabled(isModifiable && (matchingRuleType != MatchingRuleType.ALL) && isEditable);
           editRuleAction.putValue(Action.SHORT_DESCRIPTION, tooltip);
       }
               
       editAction.putValue(Action.SHORT_DESCRIPTION, tooltip);
       deleteAction.putValue(Action.SHORT_DESCRIPTION, tooltip);
       renameAction.putValue(Action.SHORT_DESCRIPTION, tooltip);
       shareAction.putValue(Action.SHORT_DESCRIPTION,  getShareTooltip(selectableItem));
    }
   
    /**
     * Unchecked (private) items are always modifiable; checked (public) ones need both the
     * privilege and an online store. The item must not be null.
     */
    private boolean isModifiable(SelectableItem selectableItem)
    {
        return !selectableItem.isChecked() || (selectableItem.isChecked() && privileged && remoteStore.isOnline());
    }
    
    /**
     * Returns null, keeping the default tooltip, unless exactly one public item is selected and
     * modifying it is blocked. The privilege check comes before the online check, so an
     * unprivileged user who is also offline sees only the privilege message.
     */
    private String getModifyTooltip(SelectableItem selectableItem)
    {
        if (selectionController.getAllItems().size() != 1) return null;             // If we have no selection or multiple selection,  use the default tooltip
        if (!selectableItem.isChecked()) return null;                               // If we have a selected private item, use the default tooltip
        
        if (!privileged)       
        {
            return GuiUtilities.getToolTip("Disabled", "You do not have the necessary privileges to modify the public " + itemName + "s.");        
        }
        
        if (!remoteStore.isOnline())
        {
            return GuiUtilities.getToolTip("Disabled", "You cannot modify the public " + itemName + "s in offline mode.");
        }
        
        return null;
    }
    
    /**
     * Only the first failing reason is reported: an already public item comes first, then missing
     * privilege, then offline mode. Null keeps the default tooltip.
     */
    private String getShareTooltip(SelectableItem selectableItem) 
    {
        if (selectionController.getAllItems().size() != 1) return null;             // If we have no selection or multiple selection,  use the default tooltip
       
        if (selectableItem.isChecked()) return GuiUtilities.getToolTip("Disabled", "The " + itemName + " is already public.");
        
        if (!privileged)       
        {
            return GuiUtilities.getToolTip("Disabled", "You do not have the necessary privileges to share your private " + itemName + "s.");        
        }
        
        if (!remoteStore.isOnline())
        {
            return GuiUtilities.getToolTip("Disabled", "You cannot share your private  " + itemName + "s in offline mode.");  
        }

        return null;
    }
    
    /**
     * New and Edit both go through editItem; true means a fresh item with a null payload, false
     * means the current selection.
     */
    private Action createNewAction(String actionName)
    {
        return new AbstractAction(actionName)
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                editItem(true); //new
            }
        };
    }    

    private Action createEditAction(String actionName)
    {
        return new AbstractAction(actionName)
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                editItem(false);
            }
        };
    }
    
    private Action createRenameAction(String actionName)
    {
        return new AbstractAction(actionName)
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                renameItem();
            }
        };
    }
    
    private Action createDeleteAction(String actionName)
    {
        return new AbstractAction(actionName)
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                deleteItem();
            }
        };
    }
    
    private Action createShareAction(String actionName)
    {
        return new AbstractAction(actionName)
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                shareItem();
            }
        };
    }
    
    private Action createDuplicateAction(String actionName) 
    {
        return new AbstractAction(actionName)
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                duplicateItem();
            }
        };
    }
    
    /**
     * Only called from the constructor, when the step and scope allow rule editing.
     */
    private Action createEditRuleAction(String actionName) 
    {
        return new AbstractAction(actionName)
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                editRule();
            }
        };
    }
    
    /**
     * Works only with a ProtocolLibraryController. An empty selection returns before the progress
     * display is shown; otherwise each selected payload is cast to StudyViewDefinition and
     * exported synchronously between show and hide.
     */
    private Action createExportAction(String actionName)
    {
        return new AbstractAction(actionName)
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (!(selectionController instanceof ProtocolLibraryController))
                {
                    throw new UnsupportedOperationException("Can only export sequence protocol definitions");
                }
                
                Collection<SelectableItem> exportableProfiles = selectionController.getAllItems();
                if (exportableProfiles.isEmpty()) return;
                                  
                statusReporter.show();
                statusReporter.setTitle("Exporting Protocols: ");

                List<StudyViewDefinition> selectedProfiles = new ArrayList<StudyViewDefinition>();
                
                for (SelectableItem currentItem : exportableProfiles)
                {
                    selectedProfiles.add((StudyViewDefinition) currentItem.getPayload());
                }
                
                ProtocolTransfer.exportProtocols(selectedProfiles, SwingUtilities.windowForComponent(getComponent()), statusReporter); // current statusReporter
                    
                statusReporter.hide();
            }
        };
    }
    
    /**
     * Hands the current table rows, the scope and the controller's rule limit to
     * ProtocolTransfer.importProtocols, which returns the protocols to add, then writes them
     * directly into the store's repository instead of going through an AsyncReturn.
     */
    private Action createImportAction(String actionName)
    {
        return new AbstractAction(actionName)
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (!(selectionController instanceof ProtocolLibraryController))
                {
                    throw new UnsupportedOperationException("Can only import sequence protocols");
                }
                
                ProtocolExplorerTable repositoryTable = ((ProtocolLibraryController) selectionController).getRuleTable();   
                PreferenceRepository repository = remoteStore.getRepository();
                
                statusReporter.show();
                statusReporter.setTitle("Importing Protocols: ");
                             
                Collection<StudyViewDefinition> validProtocols = ProtocolTransfer.importProtocols(((ResultRowTableModel)repositoryTable.getModel()).getRows(),
                        SwingUtilities.windowForComponent(repositoryTable), 
                        scope, 
                        ((ProtocolLibraryController) selectionController).getRuleLimit(),
                        statusReporter);
                
                for (StudyViewDefinition current: validProtocols)
                {
                    // Matching is by title: importing "Chest" while an unselected row titled
                    // "Chest" exists removes that row's definition before adding the import. A
                    // selected match throws IllegalStateException, after any protocols earlier in
                    // the loop have already been added.
                    LabeledItem foundItem = NameDialogs.findByName(((ResultRowTableModel)repositoryTable.getModel()).getRows(), current.getTitle());
                    if (foundItem != null)
                    {
                        if (foundItem.isSelected()) throw new IllegalStateException("Cannot overwrite a public protocol");
                        Log.trace("Remove the existing protocol " + foundItem.getLabel());
                        repository.remove(foundItem.getViewDefinition());
                    }
                    Log.trace("Add the imported protocol " + current.getTitle());
                    // Adds a new StudyViewDefinition rebuilt from the imported fields rather than
                    // the imported object itself.
                    repository.add(new StudyViewDefinition(current.getView(), current.getTitle(), current.getDescription(), current.getMatchCriteria(), current.getSteps(), current.getExtraSteps()));
                }
                
                statusReporter.hide();
            }
        };
    }
    
    /**
     * Shorthand used by rename, duplicate, delete, share and rule editing, which need neither a
     * content refresh nor a follow-up step.
     */
    private AsyncReturn createAsyncReturn(String initialMessage, final String finishedMessage, final String cancelMessage, final String errorMessage)
    {
        return createAsyncReturn(initialMessage, finishedMessage, cancelMessage, errorMessage, false, AsyncReturn.NullAsyncReturn.NULL_INSTANCE);
    }
    
    /**
     * It has side effects when created: the progress display is shown with the initial message and
     * the controller is reset before the store call is issued, which is why each caller builds it
     * right before starting its operation.
     */
    private AsyncReturn createAsyncReturn(String initialMessage, final String finishedMessage, final String cancelMessage, final String errorMessage, final boolean refreshContent, final AsyncReturn nextStep)
    {
        statusReporter.show();
        statusReporter.setMessage(initialMessage);
        selectionController.resetController();
       
        return new AsyncReturn<Object>()
        {
            @Override
            public void set(AsyncResult<Object> result)
            {                
                // result.get() surfaces the outcome: success sets the finished message,
                // cancellation the cancel message, and failure the error message with the
                // exception logged. The finally block runs in every case, including the early
                // returns: it hides the display, shows the default content if requested, closes
                // the view and passes the same result to nextStep, so a chained step also sees
                // cancellations and errors.
                try
                {
                    result.get();
                    statusReporter.setMessage(finishedMessage);
                    DebugUtilities.printTrace(itemName + ": " + finishedMessage);
                }
                catch (CancellationException ex)
                {
                    statusReporter.setMessage(cancelMessage);
                    DebugUtilities.printTrace(itemName + ": " + cancelMessage);
                   // no-op
                    return;
                }
                catch (ExecutionException ex)
                {
                    statusReporter.setMessage(errorMessage);
                    DebugUtilities.printException(itemName + ": " + errorMessage, ex);
                    return;
                }
                finally
                {                    
                    statusReporter.hide();
                    if (refreshContent) selectionController.showDefaultContent();
                    selectionController.closeView(false);                  
                    nextStep.set(result);
                }
            }
        };
    }
    
    /**
     * No selection, or a name that StringCheck reports as blank, ends the rename before any status
     * is shown. The controller builds the renamed payload and the store persists it with
     * updateItem.
     */
    private void renameItem()
    {
        SelectableItem selectableItem = selectionController.getItemTree();
        if (selectableItem == null) return;
       
        // The validator comes from the controller for this specific payload, so the dialog checks
        // the new name against that item's rules.
        ValueValidator validator = selectionController.getValidator((Identified) selectableItem.getPayload());
        String newName = NameDialogs.askName((JFrame) SwingUtilities.windowForComponent(selectionController.getPanel()), "Rename " + itemName, selectableItem.getLabel(), renameLabel, validator);
        if (StringCheck.isStringBlank(newName)) return;
        
        Log.trace("Renaming " + itemName + " '" + selectableItem.getLabel() + "' to '" + newName + "'");
        AsyncReturn asyncReturn = createAsyncReturn("Renaming " + itemName, 
                itemName + " '" + selectableItem.getLabel() + "' renamed to '" + newName + "'", 
                "Rename canceled.", "Error while renaming " + itemName);
        Identified updatedItem = selectionController.renameItem((Identified) selectableItem.getPayload(), newName);
        remoteStore.updateItem(updatedItem, asyncReturn);
    }
    
    /**
     * Duplication goes through addItem, the same path handleSaveResult uses when a save conflicts
     * and the user chooses to save as new.
     */
    private void duplicateItem()
    {
        SelectableItem selectableItem = selectionController.getItemTree();
        if (selectableItem == null) return;
        
        AsyncReturn asyncReturn = createAsyncReturn("Duplicating " + itemName,
                itemName + " duplicated.", 
                "Duplication canceled.", 
                "Error duplicating " + itemName);

        addItem( (Identified) selectableItem.getPayload(), asyncReturn);
    }
    
    // Saves a duplicate of the given item as a new entry.
    private void addItem(Identified itemPayload, AsyncReturn asyncReturn) 
    {
        // The controller produces the copy and the store saves it as a separate entry, reporting
        // to whichever callback the caller passed.
        Identified newPayload = selectionController.duplicateItem(itemPayload);
        remoteStore.saveItem(newPayload, asyncReturn);
    }
    
    /**
     * The confirmation dialog defaults to Cancel (options[1]); only index 0, the Delete button,
     * proceeds, and any other result leaves the item in place.
     */
    private void deleteItem() 
    {        
        SelectableItem selectableItem = selectionController.getItemTree();
        if (selectableItem == null) return;
        
        Object[] options = { "Delete", "Cancel" };
        int choice = MultiMonitorOptionDialog.showOptionDialog(SwingUtilities.windowForComponent(selectionController.getPanel()),
                "Are you sure you want to delete the selected " + itemName + " ?", "Delete " + itemName,
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options,
                options[1]);
        if (choice != 0) return;   

        AsyncReturn asyncReturn = createAsyncReturn("Deleting " + itemName,                 
                itemName + " deleted.",
                "Deletion canceled",
                "Error deleting " + itemName);
        
        remoteStore.deleteItem((Identified) selectableItem.getPayload(), asyncReturn);
    }
    
    /**
     * Public (checked) items are rejected, and updateState keeps Share disabled for them. When the
     * controller's parent item equals the payload, it is published directly; otherwise the parent
     * is first stored with updateItem and the value that step reports is published.
     */
    private void shareItem()
    {
        SelectableItem selectableItem = selectionController.getItemTree();
        if (selectableItem == null) return;
   
        if (selectableItem.isChecked()) throw new UnsupportedOperationException("Only private items can be promoted");
        
        AsyncReturn asyncReturn = createAsyncReturn("Sharing " + itemName,                 
                                itemName + " shared successfully",
                                "Sharing " + itemName + " canceled.",
                                "Error while sharing " + itemName);
        
        Identified privateProfile = (Identified) selectableItem.getPayload();    
        Identified originalProfile = selectionController.getParentItem(privateProfile);
            
        if (originalProfile.equals(privateProfile)) 
        {
            Log.trace("Promote Private " + itemName + " to Public");
            // the original profile is the payload, so it is published directly.
            remoteStore.publishItem(privateProfile, asyncReturn);
        } 
        else 
        {                                 
            Log.trace("Promote Private " + itemName + " to Public (with anonymous transform)");
            // The value delivered to afterSave's two-argument set is cast to Identified and
            // published, and the AsyncReturn passed along with it is forwarded to publishItem.
            ChainedAsyncReturn afterSave = new ChainedAsyncReturn(asyncReturn)
            {
                public void publish(Identified publicProfile, AsyncReturn asyncReturn) 
                {
                    remoteStore.publishItem(publicProfile, asyncReturn);          
                }
                
                @Override
                public void set(Object SavedRegisteredProfilePayload, AsyncReturn asyncReturn) 
                {
                    publish((Identified) SavedRegisteredProfilePayload, asyncReturn);
                }
            };
            
            // save the parent item first, then publish the saved result.
            remoteStore.updateItem(originalProfile, afterSave);            
        }
    }   
        
    /**
     * Assumes a ProtocolLibraryController and a single selected item. The action exists only on
     * COMPLETE toolbars, and updateState enables it only for one modifiable, editable item with a
     * rule type other than ALL. The dialog is seeded with the rule slot for the table's current
     * rule type.
     */
    private void editRule()
    {
       ProtocolLibraryController protocolLibraryController = (ProtocolLibraryController)selectionController;

       ProtocolExplorerTable panel = protocolLibraryController.getRuleTable();
       MatchingRuleType matchingRuleType = panel.getMatchingRuleType();
       
       SelectableItem selectableItem = selectionController.getItemTree();       
       StudyViewDefinition  currentStudyViewDefinition = (StudyViewDefinition )selectableItem.getPayload();

       // get Rule
       Match currentRule = getRuleMatch(currentStudyViewDefinition, matchingRuleType);
    
       Log.trace("Editing '" + matchingRuleType + "' Rule for " + itemName + " " +  currentStudyViewDefinition.getTitle());
     
       String dialogTitle = "Edit Rule " + currentStudyViewDefinition.getTitle();
       
       Match matchRule = MatchingRuleDialog.showDialogFor((JFrame) SwingUtilities.windowForComponent(selectionController.getPanel()), dialogTitle, 
               true, protocolLibraryController.getClassifierStatus(), currentRule, matchingRuleType, currentStudyViewDefinition.getView());
       
       // Nothing is saved and no progress display appears, since createAsyncReturn is only called
       // after this check.
       if (matchRule == null) 
       {
           Log.trace("User cancelled the Rule editing ");
           return;
       }
       
       AsyncReturn asyncReturn = createAsyncReturn("Saving rules for " + itemName,                 
               itemName + " rule saved ",
               "Saving canceled.",
               "Error while saving " + itemName);
       
       // The controller builds the updated definition carrying the edited rule, and the store
       // persists it through updateItem.
       Identified updatedItem = protocolLibraryController.buildRule(currentStudyViewDefinition, matchRule);
       remoteStore.updateItem(updatedItem, asyncReturn);  
    }
    
    /**
     * Maps rule types to match slots: STUDY_DESCRIPTION to the first, PROCEDURE_CODE to the second
     * and USD to the third. Any other type, including ALL, throws IllegalStateException.
     */
    private Match getRuleMatch(StudyViewDefinition v, MatchingRuleType matchingRuleType)
    {
        if (matchingRuleType == MatchingRuleType.PROCEDURE_CODE)   return  v.getMatchCriteria().getSecondMatch();
        if (matchingRuleType == MatchingRuleType.STUDY_DESCRIPTION)   return  v.getMatchCriteria().getFirstMatch();
        if (matchingRuleType == MatchingRuleType.USD)   return  v.getMatchCriteria().getThirdMatch();

        throw new IllegalStateException();
    }
 
    /**
     * For a new item the payload stays null, which saveItem treats as creation; for an edit, a
     * missing selection or payload returns silently. Both paths save with the backup chain enabled
     * and no follow-up step.
     */
    private void editItem(final boolean newItem)
    {
        Identified itemPayload = null;
        if (!newItem)
        {
            SelectableItem selectableItem = selectionController.getItemTree();
            itemPayload = (selectableItem == null) ? null : (Identified) selectableItem.getPayload();        
            if (itemPayload == null) return; // no selected item
        }
        saveItem(itemPayload, true, AsyncReturn.NullAsyncReturn.NULL_INSTANCE);
    }
    
    /**
     * A null payload means a new item, which switches every status text. The status callback
     * requests a default-content refresh and ends with nextStep. The controller's saveItem always
     * runs first, and the store is only reached through the chain that follows it.
     */
    public void saveItem(Identified itemPayload, boolean createBackup, AsyncReturn nextStep)    
    {
        final boolean newItem = (itemPayload == null);
        String initialMessage = "Editing " + itemName;
        String finishedMessage = itemName + " saved.";
        String cancelMessage = "Editing canceled.";
        String errorMessage = "Error saving changes to " + itemName;
        if (newItem)
        {
            initialMessage = "Creating " + itemName;
            finishedMessage = "New " + itemName + " saved.";
            cancelMessage = "";
            errorMessage = "Error saving new " + itemName;
        }
        AsyncReturn asyncReturn = createAsyncReturn(initialMessage, finishedMessage, cancelMessage, errorMessage, true, nextStep);
        
        // Captured before the edit so chainSave can tell whether the controller returned the same
        // identity or a new one.
        final UUID expectedUuid = (itemPayload == null) ? null : itemPayload.getUuid();

        // post save operation
        ChainedAsyncReturn afterSave = new ChainedAsyncReturn(asyncReturn)
        {            
            // Wraps the downstream callback in saveResult, so every store outcome passes through
            // handleSaveResult together with the payload that was sent. For a new item the UUID
            // test is skipped by short-circuit, since expectedUuid is null. Example: an item with
            // UUID U that comes back as U goes to publishItem; if it comes back as V, it is saved
            // as a new entry.
            public void chainSave(Identified profilePayload, AsyncReturn asyncReturn) 
            {
                AsyncReturn saveResult = new AsyncReturn<Object>() 
                {
                    public void set(AsyncResult result) 
                    {
                        handleSaveResult(profilePayload, result, asyncReturn);
                    }
                };
                
                // An existing item that kept its UUID is updated instead of saved as a new one.
                if (!newItem && profilePayload.getUuid().equals(expectedUuid))
                {
                    publishItem(profilePayload, saveResult);
                } 
                else 
                {
                    // conflicts reported by the save are handled in handleSaveResult.
                    remoteStore.saveItem(profilePayload, saveResult);
                }
            }
             
            @Override
            public void set(Object profilePayload, AsyncReturn asyncReturn) 
            {
                chainSave((Identified) profilePayload, asyncReturn);
            }
        };
        
        // With createBackup the controller's result feeds afterSave and then the store. Without it
        // the controller's result completes the status callback directly, and the store is never
        // called from here.
        if (createBackup)
        {
            selectionController.saveItem(itemPayload, afterSave);
        } else 
        {
            selectionController.saveItem(itemPayload, asyncReturn);
        } 
    }

    /**
     * When the store reports that the payload needs a duplicate, the controller's parent item is
     * updated instead of the payload itself.
     */
    private void publishItem(Identified itemPayload, AsyncReturn asyncReturn) 
    {
        if (remoteStore.needsDuplicate(itemPayload)) itemPayload = selectionController.getParentItem(itemPayload);
                
        remoteStore.updateItem(itemPayload, asyncReturn);        
    }

    /**
     * Success forwards the result unchanged. A failure whose cause is a
     * PersistentPreferenceItemConflictException prompts the user: Save stores a duplicate through
     * addItem with the same downstream callback, and Discard forwards AsyncResult.cancel()
     * instead. Any other failure, including a cancellation, forwards the original result for the
     * downstream callback to report.
     */
    private void handleSaveResult(Identified itemPayload, AsyncResult result, AsyncReturn saveAsRegistered)
    {
        try
        {
            result.get();
            saveAsRegistered.set(result);
        }
        catch (Exception e)
        {
            if (e.getCause() instanceof PersistentPreferenceItemConflictException)
            {
                if (confirmSaveAsNew())
                {
                    addItem(itemPayload, saveAsRegistered);
                }
                else
                {
                    saveAsRegistered.set(AsyncResult.cancel());
                }
            }
            else
            {
                saveAsRegistered.set(result);
            }
        }
    }
  
    /**
     * Refreshes through the store, applies the resulting filter map to the controller, then lets
     * the status callback finish and hand the result to the caller's asyncReturn. No
     * default-content refresh is requested on this path.
     */
    public void refreshContent(AsyncReturn asyncReturn) 
    {
        AsyncReturn refreshReturn = createAsyncReturn("Refreshing content",
                "Content refreshed",
                "Content refresh canceled", 
                "Error refreshing " + itemName + "s",
                false, asyncReturn);
        
        // The store's refresh value is cast to Map<Object, String>. After setFilters, the same map
        // is wrapped with AsyncResult.result and passed to the AsyncReturn delivered with it.
        ChainedAsyncReturn afterFilterLoad = new ChainedAsyncReturn(refreshReturn) 
        {
            public void applyFilters(Map<Object, String> filterItems, AsyncReturn asyncReturn) 
            {
                selectionController.setFilters(filterItems);
                asyncReturn.set(AsyncResult.result(filterItems));
            }
            
            @Override
            public void set(Object filterItems, AsyncReturn asyncReturn)
            {
                applyFilters((Map<Object, String>) filterItems, asyncReturn);
            }
        };
        
        remoteStore.refresh(afterFilterLoad);
    }    
    
   /**
    * Defaults to Save (options[0]). Only that choice returns true, so any other outcome discards
    * the changes.
    */
   private boolean confirmSaveAsNew()
   {
       Object[] options = {"Save", "Discard" };
       int decision = MultiMonitorOptionDialog.showOptionDialog(SwingUtilities.windowForComponent(selectionController.getPanel()),
               "The "+itemName+" was modified by another user.\n Save your changes as a new "+itemName+" or discard your changes.\n", 
               "Save as a new "+itemName, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
               null, options, options[0]);
       return decision == 0;
   }
}
