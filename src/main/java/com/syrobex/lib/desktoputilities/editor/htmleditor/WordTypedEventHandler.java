/*
 * Declares one callback that receives each Word reported as typed and returns nothing.
 */
package com.syrobex.lib.desktoputilities.editor.htmleditor;

import com.syrobex.lib.desktoputilities.editor.htmleditor.text.Word;

public interface WordTypedEventHandler {

  void handleWordTyped(Word typedWord);
}
