/*
 * Static helpers that forward each message to DebugUtilities at the trace, warning, exception,
 * error or debug level, with "HtmlEditor: " put in front. The WithPrefix variants put an extra
 * caller label after that prefix, built by createLogPrefix.
 */
package com.syrobex.lib.desktoputilities.editor.htmleditor.utils;

import StringUtilities.StringCheck;

import com.syrobex.lib.logging.DebugUtilities;

public class HtmlEditorLogger {
  private static final String LOG_PREFIX = "HtmlEditor: ";
  
  /**
   * No instances; only the static methods are used.
   */
  private HtmlEditorLogger() {}

  public static void printTrace(String message) {
    DebugUtilities.printTrace(LOG_PREFIX + message);
  }
  public static void printTraceWithPrefix(String message, String logPrefix) {
    String formattedMessage = createLogPrefix(logPrefix)  + message;
    DebugUtilities.printTrace(formattedMessage);
  }
  /**
   * The prefix is joined to the format string, so it becomes part of the format that is applied to
   * params.
   */
  public static void printTrace(String messageFormat, Object ... params) {
    DebugUtilities.printTrace(LOG_PREFIX + messageFormat, params);
  }
  
  public static void printWarning(String message) {
    DebugUtilities.printWarning(LOG_PREFIX + message);
  }
  public static void printWarningWithPrefix(String message, String logPrefix) {
    String formattedMessage = createLogPrefix(logPrefix)  + message;
    DebugUtilities.printWarning(formattedMessage);
  }
  
  public static void printException(String message, Exception e) {
    DebugUtilities.printException(LOG_PREFIX + message, e);
  }
  public static void printExceptionWithPrefix(String message, Exception e, String logPrefix) {
    String formattedMessage = createLogPrefix(logPrefix)  + message;
    DebugUtilities.printException(formattedMessage, e);
  }
  
  public static void printError(String message) {
    DebugUtilities.printError(LOG_PREFIX + message);
  }
  public static void printErrorWithPrefix(String message, String logPrefix) {
    final String formattedMessage = createLogPrefix(logPrefix)  + message;
    DebugUtilities.printError(formattedMessage);
  }
  
  public static void printDebug(String message) {
    DebugUtilities.printDebug(LOG_PREFIX + message);
  }
  public static void printDebugWithPrefix(String message, String logPrefix) {
    String formattedMessage = createLogPrefix(logPrefix)  + message;
    DebugUtilities.printDebug(formattedMessage);
  }
  
  /**
   * Example: a prefix that StringCheck reports as blank gives "HtmlEditor: ", while "Main" gives
   * "HtmlEditor: Main: ".
   */
  private static String createLogPrefix(String logPrefix) {
    if(StringCheck.isStringBlank(logPrefix)) {
      return LOG_PREFIX;
    }
    return LOG_PREFIX + logPrefix + ": ";
  }
  
}
