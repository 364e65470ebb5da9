/*
 * Holds the template manager's shared state: the table model of templates, the single selected
 * template and whether the editor is open. It reports changes to selection listeners and workflow
 * listeners. The constructor registers a repository listener and loads the repository content into
 * the table model. After that, each replace, add, update or delete event reloads the whole list,
 * then selects the added or updated template or clears the selection after a delete. Selection
 * changes go through setSelectedTemplate and clearSelection, which fire no event when the
 * selection does not change.
 */
package com.syrobex.lib.desktoputilities.template.gui.manager;

import com.google.common.collect.Lists;
import com.syrobex.datamodels.worklistcommon.mmr.MultiMethodReportTemplate;
import com.syrobex.lib.desktoputilities.persistence.Repository;
import com.syrobex.lib.desktoputilities.persistence.RepositoryListener;
import com.syrobex.lib.desktoputilities.template.gui.manager.table.MultiTemplateTableModel;
import com.syrobex.lib.logging.DebugUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TemplateManagerModel {

  private final MultiTemplateTableModel mMultiTemplateTableModel;
  // workflow state
  private boolean mEditorOpened;
  /**
   * Raw list of TemplateManagerWorkflowListener instances, notified in the order they were added.
   */
  private final List mWorkflowListeners;

  // selection model
  private final List mSelectionListeners;
  /**
   * Null means nothing is selected; clearSelection relies on this to skip a redundant
   * selectionCleared event.
   */
  private TemplateItem mSelectedTemplate;

  private final Repository mTemplateRepository;

  public TemplateManagerModel(Repository templateRepository,
                              MultiTemplateTableModel multiTemplateTableModel) {
    mEditorOpened = false;

    mTemplateRepository = templateRepository;
    mMultiTemplateTableModel = multiTemplateTableModel;

    mWorkflowListeners = Lists.newArrayList();
    mSelectionListeners = Lists.newArrayList();

    // The listener is registered before the first load, so any later repository change triggers a
    // reload through updateContentFromRepo.
    mTemplateRepository.addRepositoryListener(createRepositoryListener());

    updateContentFromRepo();
  }

  public void setSelectedTemplate(TemplateItem templateItem) {
    // A null argument is treated as a request to clear the selection rather than stored.
    if (templateItem == null) {
      clearSelection();
      return;
    }

    // Selecting an item equal to the current one (by TemplateItem.equals) returns early and fires
    // no templateSelected event.
    if (templateItem.equals(getSelectedTemplate())) {
      return;
    }

    // The field is set before listeners are notified, so a listener calling getSelectedTemplate
    // sees the new item.
    mSelectedTemplate = templateItem;
    DebugUtilities.printDebug("Setting selected template on model with content: "
                              + templateItem.getTemplate().getContent());
    fireTemplateSelected(mSelectedTemplate);
  }

  @SuppressWarnings("unchecked")
  public void setTemplateList(Collection templateItemList) {
    // MultiTemplateTableModel.setContent calls ensureEventDispatcherThread first, so this and
    // every repository-driven reload are meant to run on the event dispatch thread.
    mMultiTemplateTableModel.setContent(templateItemList);
  }

  public void clearSelection() {
    if (getSelectedTemplate() == null) {
      return;
    }

    mSelectedTemplate = null;
    fireSelectionCleared();
  }

  public TemplateItem getSelectedTemplate() {
    return mSelectedTemplate;
  }

  /**
   * Unlike selection, this fires editorOpened or editorClosed even when the value is unchanged.
   */
  public void setEditorOpened(boolean editorOpened) {
    mEditorOpened = editorOpened;
    if (editorOpened) {
      fireEditorOpened();
    }
    else {
      fireEditorClosed();
    }
  }

  public boolean isEditorOpened() {
    return mEditorOpened;
  }

  public MultiTemplateTableModel getMultiTemplateTableModel() {
    return mMultiTemplateTableModel;
  }

  public void addWorkflowListener(TemplateManagerWorkflowListener listener) {
    mWorkflowListeners.add(listener);
  }

  public void addSelectionListener(TemplateManagerSelectionListener listener) {
    mSelectionListeners.add(listener);
  }

  public void fireManagerClosed() {
    // Listeners are copied first, so a listener that registers another listener during
    // notification does not disturb the loop with a ConcurrentModificationException.
    ArrayList listeners = Lists.newArrayList(mWorkflowListeners);

    for (TemplateManagerWorkflowListener listener : (List<TemplateManagerWorkflowListener>)listeners) {
      listener.managerClosed();
    }
  }

  public void fireEditorOpened() {
    ArrayList listeners = Lists.newArrayList(mWorkflowListeners);

    for (TemplateManagerWorkflowListener listener : (List<TemplateManagerWorkflowListener>)listeners) {
      listener.editorOpened();
    }
  }

  public void fireEditorClosed() {
    ArrayList listeners = Lists.newArrayList(mWorkflowListeners);

    for (TemplateManagerWorkflowListener listener : (List<TemplateManagerWorkflowListener>)listeners) {
      listener.editorClosed();
    }
  }

  private void fireTemplateSelected(TemplateItem templateItem) {
    ArrayList listeners = Lists.newArrayList(mSelectionListeners);

    for (TemplateManagerSelectionListener listener : (List<TemplateManagerSelectionListener>)listeners) {
      listener.templateSelected(templateItem);
    }
  }

  private void fireSelectionCleared() {
    ArrayList listeners = Lists.newArrayList(mSelectionListeners);

    for (TemplateManagerSelectionListener listener : (List<TemplateManagerSelectionListener>)listeners) {
      listener.selectionCleared();
    }
  }

  /**
   * Rebuilds the table from the full repository content rather than applying the single change,
   * and leaves the current selection untouched.
   */
  private void updateContentFromRepo() {
    setTemplateList(TemplateManagerUtils.createTemplateItemList(mTemplateRepository.getContent()));
  }

  private RepositoryListener createRepositoryListener() {
    return new RepositoryListener() {
      public void contentReplaced() {
        DebugUtilities.printDebug("Received contentReplaced() for template repository");
        updateContentFromRepo();
      }

      // Errors are only logged, so the table content and selection stay as they were.
      public void contentUpdateException(Exception e) {
        DebugUtilities.printException("Error updating the template cache", e);
      }

      public void itemUpdated(MultiMethodReportTemplate multiMethodReportTemplate) {
        DebugUtilities.printDebug("Received itemUpdated() for template repository");
        updateContentFromRepo();
        // A fresh TemplateItem wrapping the updated template is selected after the reload, so the
        // edited template is the one shown as selected.
        setSelectedTemplate(new TemplateItem(multiMethodReportTemplate));
      }

      public void itemAdded(MultiMethodReportTemplate multiMethodReportTemplate) {
        DebugUtilities.printDebug("Received itemAdded() for template repository");
        updateContentFromRepo();
        setSelectedTemplate(new TemplateItem(multiMethodReportTemplate));
      }

      public void itemDeleted(MultiMethodReportTemplate multiMethodReportTemplate) {
        DebugUtilities.printDebug("Received itemDeleted() for template repository");
        updateContentFromRepo();
        // The selection is cleared after any deletion, even when the deleted template was not the
        // selected one.
        clearSelection();
      }

      // The untyped overloads cast to MultiMethodReportTemplate, so an item of another type raises
      // ClassCastException here.
      public void itemUpdated(Object item) {
        itemUpdated((MultiMethodReportTemplate)item);
      }

      public void itemDeleted(Object item) {
        itemDeleted((MultiMethodReportTemplate)item);
      }

      public void itemAdded(Object item) {
        itemAdded((MultiMethodReportTemplate)item);
      }
    };
  }

  public interface TemplateManagerSelectionListener {

    /**
     * An reportTemplate was selected by the user
     * 
     * @param templateItem
     */
    void templateSelected(TemplateItem templateItem);

    /**
     * No reportTemplate is selected anymore
     */
    void selectionCleared();

  }

  public interface TemplateManagerWorkflowListener {

    /**
     * The manager has been closed by the user
     */
    void managerClosed();

    /**
     * The editor in the editor panel has opened
     */
    void editorOpened();

    /**
     * The editor in the editor panel has been closed
     */
    void editorClosed();

  }
}
