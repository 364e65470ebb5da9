/*
 * Tracks the template under edit: its current name, the editor's content and whether saving is
 * allowed. The constructor derives the name, hooks the editor so content changes notify the single
 * model listener, and then loads the template's content into the editor. Name changes notify that
 * listener too. getContentAsTemplate returns a copy of the initial template carrying the edited
 * body and name.
 */
package com.syrobex.lib.desktoputilities.template.gui;

import StringUtilities.StringCheck;

import com.syrobex.datamodels.worklistcommon.mmr.MultiMethodReportTemplate;
import com.syrobex.datamodels.worklistcommon.mmr.MultiMethodReportTemplateBuilder;
import com.syrobex.lib.desktoputilities.editor.EditorContent;
import com.syrobex.lib.desktoputilities.editor.EditorListener;
import com.syrobex.lib.desktoputilities.editor.EditorListenerAdapter;
import com.syrobex.lib.desktoputilities.editor.htmleditor.HtmlBasedEditor;
import com.syrobex.lib.desktoputilities.validation.UniqueValueValidator;

/** Internal implementation/strategy object for the {@link TemplateEditor}. */
public class TemplateEditorModel {

  private static final String UNNAMED_TEMPLATE_NAME = "Unnamed template";

  private final HtmlBasedEditor mEditor;
  private final MultiMethodReportTemplate mInitialReportTemplate;
  private final UniqueValueValidator mTemplateNameValidator;
  /**
   * Set at most once through setListener; while it is null, change notifications are dropped.
   */
  private TemplateEditorModelListener mListener;
  private String mTemplateName;

  public TemplateEditorModel(
      HtmlBasedEditor editor,
      MultiMethodReportTemplate template,
      UniqueValueValidator templateNameValidator) {
    mEditor = editor;
    mInitialReportTemplate = template;
    mTemplateNameValidator = templateNameValidator;
    mTemplateName = computeTemplateName(template);
    // The listener is attached before the content is loaded, so a change event fired during
    // loading reaches fireModelChanged while mListener is still null and is ignored.
    mEditor.addEditorListener(createContentChangedListener());
    mEditor.setTemplate(new EditorContent(template.getContent()));
  }

  private EditorListener createContentChangedListener() {
    return new EditorListenerAdapter() {
      @Override
      public void onContentChanged() {
        fireModelChanged();
      }
    };
  }

  public void setListener(TemplateEditorModelListener listener) {
    if (mListener != null) {
      throw new IllegalArgumentException("Listener already set !");
    }
    mListener = listener;
  }

  public String getTemplateName() {
    return mTemplateName;
  }

  public void setTemplateName(String templateName) {
    // An equal name returns early, so no change event fires when nothing changed.
    if (StringCheck.stringsEqual(templateName, mTemplateName)) {
      return;
    }

    mTemplateName = templateName;
    fireModelChanged();
  }

  private void fireModelChanged() {
    if (mListener == null) {
      return;
    }
    mListener.modelChanged();
  }

  public MultiMethodReportTemplate getInitialReportTemplate() {
    return mInitialReportTemplate;
  }

  private boolean hasChanges() {
    return mEditor.isDirty() || isNameDirty();
  }

  private boolean isNameDirty() {
    // The placeholder name never counts as a rename. For example, an initial name "" gives
    // mTemplateName "Unnamed template", which would otherwise differ from "" and make an untouched
    // template look changed.
    if (UNNAMED_TEMPLATE_NAME.equals(mTemplateName)) {
      return false;
    }

    return !StringCheck.stringsEqual(mTemplateName, mInitialReportTemplate.getName());
  }

  public boolean canSave() {
    // Saving needs all three: a content or name change, a non-empty document and a name the
    // validator accepts. The first check that fails returns false.
    if (!hasChanges()) {
      return false;
    } else if (mEditor.isDocumentEmpty()) {
      return false;
    } else if (!mTemplateNameValidator.validate(mTemplateName).isValid()) {
      return false;
    }

    return true;
  }

  public MultiMethodReportTemplate getContentAsTemplate() {
    // Only the trimmed text between the contenteditable body tags is kept. The builder copies the
    // initial template's other fields.
    String content = TemplateEditorUtils.extractBodyContent(mEditor.getRawContent());

    return MultiMethodReportTemplateBuilder.from(mInitialReportTemplate)
        .setContent(content)
        .setName(getTemplateName())
        .build();
  }

  /**
   * A name that StringCheck.isStringBlank treats as blank becomes the placeholder.
   */
  private static String computeTemplateName(MultiMethodReportTemplate template) {
    String templateName = template.getName();
    return StringCheck.isStringBlank(templateName) ? UNNAMED_TEMPLATE_NAME : templateName;
  }
}
