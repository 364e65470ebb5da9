/*
 * Receives one of three outcome callbacks: loaded, cancelled or failed. NOOP_LISTENER ignores all
 * three.
 */
package com.syrobex.lib.desktoputilities.editor.htmleditor;

public interface WebEngineLoadCompleteListener {

  public static final WebEngineLoadCompleteListener NOOP_LISTENER = new WebEngineLoadCompleteListener() {

    public void loaded() {
    };

    public void cancelled() {
    };

    public void failed() {
    };
  };

  public void loaded();

  public void cancelled();

  public void failed();
}
