/*
 * Holds the save, close and discard tasks and runs them when the editor actions ask. Close and
 * discard first call EventQueueUtilities.ensureEventDispatcherThread and log the button pressed.
 * Save runs its task with neither step.
 */
package com.syrobex.lib.desktoputilities.template.gui;

import GuiUtilities.Event.EventQueueUtilities;

public class TemplateEditorController {

  private final Runnable mSaveTask;
  private final Runnable mEditorCloseTask;
  private final Runnable mEditorDiscardTask;

  public TemplateEditorController(
      Runnable saveTask, Runnable editorCloseTask, Runnable editorDiscardTask) {
    mSaveTask = saveTask;
    mEditorCloseTask = editorCloseTask;
    mEditorDiscardTask = editorDiscardTask;
  }

  public void save() {
    mSaveTask.run();
  }

  public void closeEditor() {
    EventQueueUtilities.ensureEventDispatcherThread();
    TemplateEditorUtils.logAction("Close", " close the template editor.");
    mEditorCloseTask.run();
  }

  public void discardEditor() {
    EventQueueUtilities.ensureEventDispatcherThread();
    TemplateEditorUtils.logAction("Cancel", " cancel the changes in the template editor");
    mEditorDiscardTask.run();
  }
}
