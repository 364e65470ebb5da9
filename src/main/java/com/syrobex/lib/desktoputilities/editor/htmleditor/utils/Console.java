package com.syrobex.lib.desktoputilities.editor.htmleditor.utils;

/**
 * This class will be mapped as a JavaScript object. The public methods will be accessible by the JavaScript environment. 
 * <p>
 * This is being used for debugging the HTML Editor. 
 * 
 * <pre>
 * {@code
 * window.console.log("here");
 * }
 * </pre>
 */
public class Console {
  /**
   * Name under which this object is exposed to the page, so scripts reach it as window.console;
   * changing it breaks every console call in the editor scripts.
   */
  public static final String MEMBER_NAME = "console";

  private String mPrefix;

  public Console(String prefix) {
    mPrefix = prefix;
  }

  /**
   * Writes a log message.
   */
  public void log(String message) {
    // Log maps to trace level, info to debug level and warn to warning level.
    HtmlEditorLogger.printTraceWithPrefix(message, mPrefix);
  }

  /**
   * Writes an info message.
   */
  public void info(String message) {
    HtmlEditorLogger.printDebugWithPrefix(message, mPrefix);
  }

  /**
   * Writes a log warning message.
   */
  public void warn(String message) {
    HtmlEditorLogger.printWarningWithPrefix(message, mPrefix);
  }

}
