package com.syrobex.lib.desktoputilities.editor.htmleditor;

/**
 * A report split into the part that is already signed and the part still being edited.
 */
public interface EditableReportPart {

  /**
   * @return the read-only part, or null if there is none
   */
  String getReadOnlyReportData();

  /**
   * @return the editable part, or null if there is none
   */
  String getEditableReportData();
}
