/*
 * Lets save actions read the current and original word and close the editor.
 */
package com.syrobex.rwl.integration.multimethodreporting.addword.gui;

import com.syrobex.rwl.integration.multimethodreporting.addword.MModalWord;

public interface EditWordScreen {

  MModalWord getWord();


  MModalWord getInitialWord();


  void close();
}
