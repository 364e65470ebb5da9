/*
 * Logs editor content at debug level. It returns before any formatting when the content is blank
 * or debug output is off, and it falls back to the raw string if the HTML formatter throws.
 */
package com.syrobex.lib.desktoputilities.editor;

import StringUtilities.StringCheck;

import com.syrobex.lib.desktoputilities.editor.htmleditor.utils.HtmlEditorUtilities;
import com.syrobex.lib.logging.DebugUtilities;

public class EditorContentUtilities {
  public static void printDebugContent(final String whoCalledThis, final String content) {
    if (StringCheck.isStringBlank(content)) {
      return;
    }
    if (!DebugUtilities.canPrintDebug()) {
      return;
    }

    String debugContent;
    try {
      debugContent = HtmlEditorUtilities.formatHtmlForLogging(content);
    } catch (Exception e) {
      debugContent = content; // Raw String in case of exception
    }
    DebugUtilities.printDebug(whoCalledThis + debugContent);
  }
}
