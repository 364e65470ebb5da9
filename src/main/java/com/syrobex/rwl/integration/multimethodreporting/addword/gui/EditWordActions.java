/*
 * Supplies the add and modify actions for the edit-word dialog's save button: each reads the word
 * from an EditWordScreen, stores it through the CustomWordProvider, then closes the screen. Both
 * are built once in the constructor, so the getters always return the same instances, which
 * callers attach to buttons and enable or disable.
 */
package com.syrobex.rwl.integration.multimethodreporting.addword.gui;

import com.syrobex.rwl.integration.multimethodreporting.addword.CustomWordProvider;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class EditWordActions {
  /**
   * These labels also serve as the Mode labels that form the edit dialog's title.
   */
  public static final String ADD_LABEL = "Add";
  public static final String MODIFY_LABEL = "Modify";
  public static final String CANCEL_LABEL = "Cancel";
  private final CustomWordProvider mWordProvider;
  private final EditWordScreen mEditWordScreen;
  private final Action mAddAction;
  private final Action mEditAction;


  public EditWordActions(CustomWordProvider customWordProvider, EditWordScreen editWordScreen)
  {
    mWordProvider = customWordProvider;
    mEditWordScreen = editWordScreen;

    mAddAction = createAddAction();
    mEditAction = createEditAcion();
  }


  public Action getAddAction()
  {
    return mAddAction;
  }


  public Action getEditAction()
  {
    return mEditAction;
  }


  private Action createEditAcion()
  {
    return new AbstractAction(MODIFY_LABEL) {
      @Override
      public void actionPerformed(ActionEvent e) {
        // The initial word tells the provider which entry to replace; the screen is read at click
        // time, so edits made up to then are saved.
        mWordProvider.updateWord(mEditWordScreen.getInitialWord(), mEditWordScreen.getWord());
        mEditWordScreen.close();
      }
    };
  }


  private Action createAddAction()
  {
    return new AbstractAction(ADD_LABEL) {
      @Override
      public void actionPerformed(ActionEvent e) {
        mWordProvider.addWord(mEditWordScreen.getWord());
        mEditWordScreen.close();
      }
    };
  }
}
