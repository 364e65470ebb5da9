/*
 * Builds and shows the modal template editor, wiring an HtmlBasedEditor, a validated name field, a
 * TemplateEditorModel and a controller whose three runnables save, close and discard. Saving hands
 * the model's content as a template to the save task on a GlassPaneExecutor, whose failures are
 * reported with PersistenceExceptionMessage.DEFAULT_MESSAGES. The window's close button goes
 * through the discard check, and any disposal of the dialog disposes the editor. The call blocks
 * in setVisible until the window is gone.
 */
package com.syrobex.lib.desktoputilities.template.gui;

import GuiUtilities.Util.GuiUtilities;

import com.syrobex.datamodels.worklistcommon.mmr.MultiMethodReportTemplate;
import com.syrobex.datamodels.worklistcommon.mmr.MultiMethodReportTemplateBuilder;
import com.syrobex.datamodels.worklistcommon.mmr.documentmodels.TemplateDocumentModel;
import com.syrobex.lib.desktoputilities.editor.EditorException;
import com.syrobex.lib.desktoputilities.editor.dictionaries.DictionaryProvider;
import com.syrobex.lib.desktoputilities.editor.htmleditor.EditorCommand;
import com.syrobex.lib.desktoputilities.editor.htmleditor.HtmlBasedEditor;
import com.syrobex.lib.desktoputilities.persistence.Repository;
import com.syrobex.lib.desktoputilities.persistence.exception.PersistenceExceptionMessage;
import com.syrobex.lib.desktoputilities.persistence.exception.PersistenceTaskExceptionHandler;
import com.syrobex.lib.desktoputilities.quicktext.ShortcutQuickTextProvider;
import com.syrobex.lib.desktoputilities.util.task.GlassPaneExecutor;
import com.syrobex.lib.desktoputilities.util.task.SimpleNamedTask;
import com.syrobex.lib.desktoputilities.validation.UniqueValueValidator;
import com.syrobex.lib.desktoputilities.validation.ui.ValidatingTextField;
import com.syrobex.lib.desktoputilities.validation.ui.ValueChangedListener;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * The modal window that edits a report template: its name above, its content in the HTML editor
 * and Save, Close and Cancel below. The sections of the template's document model cannot be
 * edited. Saving runs the save task (create or update) on the template and closes the window.
 */
public class TemplateEditor {

  private static final String EDITOR_NAME = "TemplateEditor";
  private static final String EDITOR_HTML_PAGE = "resources/EditorMain.html";
  /**
   * Applied before centering, since centering uses the window's current size.
   */
  private static final Dimension DEFAULT_SIZE = new Dimension(800, 700);

  private TemplateEditor() {
  }

  /**
   * Opens the editor on a new template made of the document model's sections.
   */
  public static void show(TemplateDocumentModel documentModel, SimpleNamedTask saveTask,
      PreferenceNodeInterface preferenceNode, Repository templateRepository, Frame owner,
      DictionaryProvider dictionaryProvider) throws EditorException {
    // The new template has only content built from the document model and the model's name as its
    // document model id; the name is left for the user to enter.
    MultiMethodReportTemplate template = new MultiMethodReportTemplateBuilder()
        .setContent(TemplateEditorUtils.buildHtmlTemplate(documentModel))
        .setDocumentModelId(documentModel.getName())
        .build();
    show(template, saveTask, preferenceNode, templateRepository, owner, dictionaryProvider);
  }

  /**
   * Opens the editor on the template; returns once the window is closed.
   */
  public static void show(MultiMethodReportTemplate template, final SimpleNamedTask saveTask,
      PreferenceNodeInterface preferenceNode, Repository templateRepository, Frame owner,
      DictionaryProvider dictionaryProvider) throws EditorException {
    final HtmlBasedEditor editor;
    // Any runtime failure while building the HTML editor becomes an EditorException, the one
    // checked failure callers handle.
    try {
      editor = new HtmlBasedEditor(ShortcutQuickTextProvider.EMPTY_PROVIDER, dictionaryProvider, preferenceNode,
          null, EditorCommand.DEFAULT_ENABLED_COMMANDS, EDITOR_NAME, EDITOR_HTML_PAGE);
    } catch (RuntimeException e) {
      throw new EditorException("Unable to create the template editor", e);
    }
    // Gets the edited template's own name and the names of all templates in the repository; the
    // model and the name field share this instance.
    UniqueValueValidator nameValidator = new UniqueValueValidator(template.getName(),
        extractTemplateNames(templateRepository.getContent()), "name", "template");
    final TemplateEditorModel model = new TemplateEditorModel(editor, template, nameValidator);
    final ValidatingTextField nameField = new ValidatingTextField(model.getTemplateName(), nameValidator, "Name");
    // Each edit of the name field is pushed into the model.
    nameField.setListener(new ValueChangedListener() {
      @Override
      public void valueChanged(String value) {
        model.setTemplateName(value);
      }
    });

    // APPLICATION_MODAL makes setVisible(true) at the end block until the dialog is disposed.
    final JDialog dialog = new JDialog(owner, "Template Editor", Dialog.ModalityType.APPLICATION_MODAL);
    // Disposing the dialog fires windowClosed, which disposes the editor.
    final Runnable closeTask = new Runnable() {
      @Override
      public void run() {
        dialog.dispose();
      }
    };
    final GlassPaneExecutor executor = GlassPaneExecutor.build(dialog,
        new PersistenceTaskExceptionHandler(PersistenceExceptionMessage.DEFAULT_MESSAGES, "Template Error", dialog), true);
    Runnable saveRunnable = new Runnable() {
      @Override
      public void run() {
        // With an action name of "update" the busy text reads "Contacting service to update
        // template..."; failures go to the handler titled "Template Error", shown over this
        // dialog.
        executor.executeTask(saveTask, model.getContentAsTemplate(),
            "Contacting service to " + saveTask.getActionName() + " template...");
      }
    };
    Runnable discardTask = new Runnable() {
      @Override
      public void run() {
        // When the model cannot save, the window closes without asking; otherwise only Yes closes
        // it, and No or closing the confirmation leaves the editor open.
        if (!model.canSave() || JOptionPane.showConfirmDialog(dialog, "Discard the changes to this template?",
            "Template Editor", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
          closeTask.run();
        }
      }
    };
    // The three buttons' actions and the window's close button all go through this controller.
    final TemplateEditorController controller = new TemplateEditorController(saveRunnable, closeTask, discardTask);
    TemplateEditorActions actions = new TemplateEditorActions(model, controller);

    JPanel namePanel = new JPanel(new BorderLayout());
    namePanel.add(nameField.getComponent(), BorderLayout.CENTER);
    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttonPanel.add(new JButton(actions.getSaveAndCloseAction()));
    buttonPanel.add(new JButton(actions.getCloseAction()));
    buttonPanel.add(new JButton(actions.getCancelAction()));
    JPanel panel = new JPanel(new BorderLayout(5, 5));
    panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    panel.add(namePanel, BorderLayout.NORTH);
    panel.add(editor.getComponent(), BorderLayout.CENTER);
    panel.add(buttonPanel, BorderLayout.SOUTH);

    dialog.setContentPane(panel);
    // DO_NOTHING_ON_CLOSE keeps the window from closing by itself, so the close button reaches
    // discardEditor and its confirmation.
    dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    dialog.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        controller.discardEditor();
      }

      // Runs after any disposal of the dialog, so the editor is released however the window was
      // closed.
      @Override
      public void windowClosed(WindowEvent e) {
        // Also reached when a successful save closes the window.
        editor.dispose();
      }
    });
    dialog.setSize(DEFAULT_SIZE);
    GuiUtilities.centerWindow(dialog);
    TemplateEditorUtils.printTrace("Opening the editor on template [" + template.getName() + "]");
    dialog.setVisible(true);
  }

  /**
   * Each element must be a MultiMethodReportTemplate or the cast throws; templates sharing a name
   * give one entry.
   */
  private static Set extractTemplateNames(Set templates) {
    Set names = new HashSet();
    for (Iterator it = templates.iterator(); it.hasNext();) {
      names.add(((MultiMethodReportTemplate) it.next()).getName());
    }
    return names;
  }
}
