/*
 * Contract for the WinScribe connection: connect, logon, end actions taking ACTION_COMPLETE or
 * ACTION_CANCEL, then disconnect.
 */
package com.syrobex.rwl.integration.winscribe;

public interface WinscribeInterface {
  String ACTION_COMPLETE = "COMPLETE";
  String ACTION_CANCEL = "CANCEL";

  void connect() throws WinscribeException;

  void disconnect();

  void authorLogon(String serviceUrl, String winscribeApplicationPath, String winscribeUsername) throws WinscribeException;

  void sendEndAction(String action) throws WinscribeException;
}
