/*
 * Declares on/off state and cancel for spell checking, with a no-op instance that ignores setOn
 * and cancel and always returns false from isOn.
 */
package com.syrobex.lib.desktoputilities.editor.htmleditor;

public interface SpellCheckController {

  public static final SpellCheckController NOOP_SPELL_CHECK_CONTROLLER = new SpellCheckController() {

    public void setOn(boolean b) {

    }

    public void cancel() {

    }

    public boolean isOn() {
      return false;
    }
  };

  public void setOn(boolean on);

  public boolean isOn();

  public void cancel();
}
