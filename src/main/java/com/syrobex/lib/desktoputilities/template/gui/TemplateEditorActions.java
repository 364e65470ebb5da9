/*
 * Builds the Save, Close and Cancel actions of the template editor, and each forwards its click to
 * the controller. The Save action follows the model: it starts enabled only if the model can save,
 * and it registers itself as the model's listener so each model change re-checks canSave. The
 * model accepts one listener only, so building a second instance on the same model throws.
 */
package com.syrobex.lib.desktoputilities.template.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class TemplateEditorActions {

  private final Action mSaveAndCloseAction;
  private final Action mCloseAction;
  private final Action mCancelAction;
  private final TemplateEditorController mController;

  public TemplateEditorActions(TemplateEditorModel model, TemplateEditorController controller) {
    mController = controller;
    mSaveAndCloseAction = createSaveAndCloseAction(model);
    mCloseAction = createCloseAction();
    mCancelAction = createCancelAction();
  }

  public Action getSaveAndCloseAction() {
    return mSaveAndCloseAction;
  }

  public Action getCloseAction() {
    return mCloseAction;
  }

  public Action getCancelAction() {
    return mCancelAction;
  }

  private Action createSaveAndCloseAction(final TemplateEditorModel model) {
    return new AbstractAction("Save") {
      {
        setEnabled(model.canSave());
        model.setListener(createModelListener());
      }

      @Override
      public void actionPerformed(ActionEvent e) {
        mController.save();
      }

      private TemplateEditorModelListener createModelListener() {
        return new TemplateEditorModelListener() {
          @Override
          public void modelChanged() {
            // Fired on each content edit or name change, so the Save button stays in step with
            // canSave.
            setEnabled(model.canSave());
          }
        };
      }
    };
  }

  private Action createCloseAction() {
    return new AbstractAction("Close") {
      @Override
      public void actionPerformed(ActionEvent e) {
        mController.closeEditor();
      }
    };
  }

  private Action createCancelAction() {
    return new AbstractAction("Cancel") {
      @Override
      public void actionPerformed(ActionEvent e) {
        mController.discardEditor();
      }
    };
  }
}
