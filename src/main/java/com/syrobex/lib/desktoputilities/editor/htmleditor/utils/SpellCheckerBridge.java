/*
 * Exposes a spell checker and an on/off flag that the JavaScript side can read and change. check
 * returns the checker's results as an array.
 */
package com.syrobex.lib.desktoputilities.editor.htmleditor.utils;

import com.syrobex.lib.desktoputilities.editor.GenericSpellChecker;

/**
 * This is being used for the communication between the HTML Editor and its JavaScript context
 */
public class SpellCheckerBridge {
  private final GenericSpellChecker mSpellChecker;
  
  /**
   * Only read and written through the accessors; check and isWordCorrect call the checker whatever
   * its value.
   */
  private boolean mIsSpellCheckingOn;

  public SpellCheckerBridge(GenericSpellChecker spellChecker, boolean isSpellCheckingOn) {
    mSpellChecker = spellChecker;
    mIsSpellCheckingOn = isSpellCheckingOn;
  }
  
  public boolean isSpellCheckingOn() {
    return mIsSpellCheckingOn;
  }

  public void setSpellCheckingOn(boolean isSpellCheckingOn) {
    mIsSpellCheckingOn = isSpellCheckingOn;
  }
  
  public Object[] check(String text) {
    // toArray gives the JavaScript side a plain array rather than a Java collection.
    return mSpellChecker.check(text).toArray();
  }
  
  public boolean isWordCorrect(String wordToCheck) {
    return mSpellChecker.isWordCorrect(wordToCheck);
  }
}
