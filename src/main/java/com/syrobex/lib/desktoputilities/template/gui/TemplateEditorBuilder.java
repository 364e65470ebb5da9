package com.syrobex.lib.desktoputilities.template.gui;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import HtmlUtilities.HtmlUtilities;

import com.syrobex.datamodels.worklistcommon.mmr.MultiMethodReportTemplate;
import com.syrobex.datamodels.worklistcommon.mmr.documentmodels.TemplateDocumentModel;
import com.syrobex.lib.desktoputilities.editor.EditorException;
import com.syrobex.lib.desktoputilities.editor.dictionaries.DictionaryProvider;
import com.syrobex.lib.desktoputilities.persistence.Repository;
import com.syrobex.lib.desktoputilities.template.gui.documentmodel.DocumentModelSelectorBuilder;
import com.syrobex.lib.desktoputilities.util.task.SimpleNamedTask;
import com.syrobex.lib.desktoputilities.util.ui.DesktopUtilitiesGuiCache;
import com.syrobex.lib.guiutilities.progress.ProgressDialog;
import com.syrobex.lib.guiutilities.progress.ProgressDialogInterface;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.awt.Frame;
import java.awt.Window;
import java.util.Collection;
import java.util.concurrent.Callable;

import javax.swing.JOptionPane;

/** Utility class to create {@link TemplateEditor}. */
public class TemplateEditorBuilder {

  /**
   * Initialize TemplateEditor to create a new template. This method will first query the user to
   * select a document model from a list.
   *
   * @param getDocumentModelsCallable task to get available documentModels. does not accept any
   *     param and returns {@code Collection<TemplateDocumentModel>}.
   * @param userOrSiteGroupUpdatedTemplateRefetcher SimpleNamedTask to refresh list of templates if
   *     an application level template (hospital/global/encounter) is selected by the user.
   * @param dictionaryProvider provider for the spell checker
   */
  public static void showTemplateEditorForCreate(
      Callable getDocumentModelsCallable,
      SimpleNamedTask userOrSiteGroupUpdatedTemplateRefetcher,
      PreferenceNodeInterface preferenceNode,
      Repository persistentRepository,
      Frame owner,
      DictionaryProvider dictionaryProvider) {

    ProgressDialogInterface progressDialog =
        new ProgressDialog(
            owner,
            "Please wait...",
            "Fetching document models...",
            DesktopUtilitiesGuiCache.loadImage("logo32.png"),
            null);
    progressDialog.setCallable(getDocumentModelsCallable);
    progressDialog.setIndeterminateProgress(true);
    // Shows the dialog and runs the callable; the code below reads its outcome right after, so the
    // call is taken to return only when the dialog is closed.
    progressDialog.show();

    // Cancellation is checked before the error so that a cancelled fetch is only logged and not
    // reported to the user.
    if (progressDialog.isCancelled()) {
      DebugUtilities.printTrace(
          "User cancelled template document model selection. No template editor will be shown.");
      return;
    } else if (progressDialog.getThrowable() != null) {
      handleTemplateEditorException(owner, progressDialog);
      return;
    }

    // The callable is untyped; its result is taken to be a collection of document models and is
    // not checked.
    @SuppressWarnings("unchecked")
    Collection<TemplateDocumentModel> availableModels =
        (Collection<TemplateDocumentModel>) progressDialog.getResult();
    // Throws IllegalStateException if the server returned no models.
    TemplateDocumentModel selectedModel =
        selectDocumentModel(availableModels, preferenceNode, owner);
    if (selectedModel == null) {
      DebugUtilities.printTrace(
          "User cancelled template document model selection. No template editor will be shown.");
      return;
    }
    DebugUtilities.printTrace("User selected document model: " + selectedModel.getName());

    try {
      TemplateEditor.show(
          selectedModel,
          userOrSiteGroupUpdatedTemplateRefetcher,
          preferenceNode,
          persistentRepository,
          owner,
          dictionaryProvider);
    } catch (EditorException e) {
      // The message dialog and log here use the progress dialog's throwable, not the
      // EditorException, and that throwable is null on this path.
      handleTemplateEditorException(owner, progressDialog);
    }
  }

  private static void handleTemplateEditorException(
      Frame owner, ProgressDialogInterface progressDialog) {
    // Shared by the fetch failure and the editor failure paths, so the message covers both.
    DebugUtilities.printException(
        "Error fetching document models or displaying template editor.",
        progressDialog.getThrowable());

    MultiMonitorOptionDialog.showMessageDialog(
        owner,
        HtmlUtilities.addHtmlAndBodyTags(
            "Error feching document models from server."
                + "<br>Cannot open template manager"),
        "Error",
        JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Initialize TemplateEditor to edit an existing template.
   *
   * @param userOrSiteGroupUpdatedTemplateRefetcher SimpleNamedTask to refresh list of templates if
   *     user creates a group scope template from the editor.
   * @param dictionaryProvider provider for the spell checker
   */
  public static void showTemplateEditorForUpdate(
      MultiMethodReportTemplate template,
      SimpleNamedTask userOrSiteGroupUpdatedTemplateRefetcher,
      PreferenceNodeInterface preferenceNode,
      Repository persistentRepository,
      Frame owner,
      DictionaryProvider dictionaryProvider) {
    try {
      TemplateEditor.show(
          template,
          userOrSiteGroupUpdatedTemplateRefetcher,
          preferenceNode,
          persistentRepository,
          owner,
          dictionaryProvider);
    } catch (EditorException e) {
      // A failure here is only logged; the user gets no message.
      DebugUtilities.printException("Failed to create EditorWrapperFactory", e);
    }
  }

  /**
   * Gives the user a choice to select a template document model from a list of valid models. In
   * case there is only 1 model then this method does not ask the user to select a model and
   * directly proceeds to template editor. Throws if no model is available.
   *
   * @param templates Collection of all TemplateDocumentModels that user can use to create a new
   *     template.
   * @param owner if a modal selector dialog needs to be shown
   * @return TemplateDocumentModel - the model selected by the user, null if no model is selected
   */
  private static TemplateDocumentModel selectDocumentModel(
      Collection<TemplateDocumentModel> templates,
      PreferenceNodeInterface preferenceNode,
      Window owner) {
    TemplateDocumentModel selectedModel = null;
    if (templates.isEmpty()) {
      throw new IllegalStateException("There should be at least one TemplateDocumentModel");
    } else if (templates.size() == 1) {
      selectedModel = templates.iterator().next();
    } else {
      // The selector keeps its own preferences under a child node of the caller's preference node.
      PreferenceNodeInterface selectorPreferenceNode =
          preferenceNode.preferenceNodeInterface("TemplateDocumentModelSelector");
      selectedModel =
          DocumentModelSelectorBuilder.showDocumentModelSelector(
              templates, owner, selectorPreferenceNode);
    }
    return selectedModel;
  }
}
