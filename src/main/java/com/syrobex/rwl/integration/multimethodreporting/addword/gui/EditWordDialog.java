/*
 * Runs one modal dialog that either adds a new custom word or modifies an existing one, reusing
 * the same text field, category combo box and save button for both. addWord and editWord load the
 * fields and call trigger, which titles the dialog, puts the mode's action from mModeActionsMap on
 * the save button, syncs its enabled state and shows it. The save actions come from
 * EditWordActions, which reads the fields through the EditWordScreen built here. Construction
 * order matters: the actions must exist before the map is filled and before initLayout checks
 * them.
 */
package com.syrobex.rwl.integration.multimethodreporting.addword.gui;

import GuiUtilities.Event.EventQueueUtilities;
import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.Util.EnhancedDialog;

import StringUtilities.StringCheck;

import com.google.common.base.Preconditions;
import com.syrobex.lib.desktoputilities.util.ui.DesktopUtilitiesGuiCache;
import com.syrobex.lib.desktoputilities.util.ui.WindowPreferenceUtils;
import com.syrobex.lib.guiutilities.text.Acceptor;
import com.syrobex.lib.guiutilities.text.FixedLengthPlainDocument;
import com.syrobex.rwl.integration.multimethodreporting.addword.Category;
import com.syrobex.rwl.integration.multimethodreporting.addword.CustomWordProvider;
import com.syrobex.rwl.integration.multimethodreporting.addword.MModalWord;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class EditWordDialog {

  static final ImageIcon DIALOG_ICON = DesktopUtilitiesGuiCache.loadImage("logo32.png");

  private static final String DIALOG_TITLE_FORMAT = "%s Word";
  private static final String CANCEL_LABEL = "Cancel";
  private static final String WINDOW_NAME_FOR_PREFERENCES = "EditWordDialog";
  /**
   * Passed to FixedLengthPlainDocument as the cap for the written form.
   */
  private static final int MAXIMUM_WRITTEN_AS_LENGTH = 255;
  static final Dimension DIALOG_MINIMUM_SIZE = new Dimension(400, 150);
  private static final int LARGE_INSET = 10;
  private static final int SMALL_INSET = 5;


  private final EnhancedDialog mDialog;
  private JTextField mWrittenAsField;

  private JComboBox mWordCategoryField;
  private final EditWordActions mEditWordActions;
  /**
   * Maps each Mode to its save action; the map is raw, so trigger casts the value back to Action.
   */
  private HashMap mModeActionsMap;
  private Action mCancelAction;
  /**
   * Package-visible so the inner dialog's ok() can click it; its action is swapped on every
   * trigger, and it stays null until initLayout runs.
   */
  JButton mSaveButton;
  /**
   * The word being modified, or null in add mode; returned as the initial word to the modify
   * action.
   */
  private MModalWord mEditedWord;


  public EditWordDialog(Window parent, CustomWordProvider provider)
  {
    EventQueueUtilities.ensureEventDispatcherThread();

    mDialog = new EditSingleWordEnhancedDialog(this, parent);
    mEditWordActions = new EditWordActions(provider, createEditWordScreen());

    createActions();
    createFields();
    initLayout();
  }


  public void setVisible(boolean visible)
  {
    EventQueueUtilities.ensureEventDispatcherThread();
    if (visible == isVisible()) {
      return;
    }
    mDialog.setVisible(visible);
  }


  public boolean isVisible()
  {
    EventQueueUtilities.ensureEventDispatcherThread();
    return mDialog.isVisible();
  }


  public void addWord()
  {
    EventQueueUtilities.ensureEventDispatcherThread();
    resetWord();
    trigger(Mode.ADD);
  }


  public void editWord(final MModalWord word)
  {
    EventQueueUtilities.ensureEventDispatcherThread();
    // The fields are filled before trigger so its enabled check sees this word's text.
    setWord(word);
    trigger(Mode.MODIFY);
  }


  private void trigger(Mode mode)
  {
    EventQueueUtilities.ensureEventDispatcherThread();
    // Refusing a second trigger keeps the save action and title from being swapped under a dialog
    // the user is already editing.
    if (isVisible()) {
      throw new IllegalStateException("You are trying to trigger a dialog that is already showing...");
    }
    // With the "%s Word" format the title reads "Add Word" or "Modify Word".
    mDialog.setTitle(String.format(DIALOG_TITLE_FORMAT, mode.getLabel()));
    mSaveButton.setAction((Action) mModeActionsMap.get(mode));
    // The text listener only updated whatever action was attached before the swap, so the new
    // action is synced here; an empty field after addWord leaves Add disabled.
    disableActionIfNoText();
    setVisible(true);
  }


  private void resetWord()
  {
    mWrittenAsField.setText("");
    mWordCategoryField.setSelectedIndex(0);
    mEditedWord = null;
  }


  private void setWord(MModalWord word)
  {
    mWrittenAsField.setText(word.getWrittenForm());
    mWordCategoryField.setSelectedItem(word.getCategory());
    mEditedWord = word;
  }


  private EditWordScreen createEditWordScreen()
  {
    return new EditWordScreen() {
      @Override
      public MModalWord getWord() {
        // A new word is built on each call from the trimmed text, so "  scan " is passed on as
        // "scan".
        return new MModalWord(mWrittenAsField.getText().trim(), (Category) mWordCategoryField
            .getSelectedItem());
      }


      @Override
      public MModalWord getInitialWord() {
        return mEditedWord;
      }


      @Override
      public void close() {
        mDialog.setVisible(false);
      }
    };
  }


  private void initLayout()
  {
    Preconditions.checkNotNull(mCancelAction);
    Preconditions.checkNotNull(mWrittenAsField);
    Preconditions.checkNotNull(mWordCategoryField);

    JPanel contentPanel = new JPanel(new BorderLayout());
    contentPanel.setBorder(BorderFactory.createEmptyBorder(LARGE_INSET, LARGE_INSET, LARGE_INSET,
        LARGE_INSET));

    JPanel dataPanel = new JPanel(new GridBagLayout());
    GridBagBuilder builder =
        new GridBagBuilder().setAnchor(GridBagConstraints.SOUTHWEST).setInsets(SMALL_INSET, 0,
            SMALL_INSET, 0);

    // Rows are numbered 0 and 1 in order, labels in column 0 and fields in column 1.
    int row = 0;
    addRow(dataPanel, builder, row++, "Written as", mWrittenAsField);
    addRow(dataPanel, builder, row++, "Category", mWordCategoryField);
    contentPanel.add(dataPanel, BorderLayout.CENTER);

    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(LARGE_INSET, 0, 0, 0));
    mSaveButton = new JButton();
    buttonPanel.add(mSaveButton);
    buttonPanel.add(Box.createHorizontalStrut(LARGE_INSET));
    buttonPanel.add(new JButton(mCancelAction));
    contentPanel.add(buttonPanel, BorderLayout.SOUTH);

    mDialog.setContentPane(contentPanel);
  }


  private void addRow(JPanel dataPanel, GridBagBuilder builder, int row, String label,
      JComponent component)
  {
    dataPanel.add(new JLabel(label), builder.setLocation(0, row).setInsets(0, 0, LARGE_INSET,
        LARGE_INSET).getConstraints());
    dataPanel.add(component, builder.setLocation(1, row)
        .setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).getConstraints());
  }


  private void createFields()
  {
    mWrittenAsField = createWrittenAsTextField();

    mWordCategoryField = new JComboBox();
    // Every Category constant is offered, in declaration order, and shown by label through
    // CategoryListCellRenderer.
    for (Category category : Category.values()) {
      mWordCategoryField.addItem(category);
    }
    mWordCategoryField.setRenderer(new CategoryListCellRenderer());
  }


  private JTextField createWrittenAsTextField()
  {
    JTextField result = new JTextField();
    // The document is replaced before the listener is added, since a listener on the field's
    // default document would be dropped along with it.
    result.setDocument(new FixedLengthPlainDocument(MAXIMUM_WRITTEN_AS_LENGTH, Acceptor.ACCEPT_ALL));
    result.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void removeUpdate(DocumentEvent e) {
        disableActionIfNoText();
      }


      @Override
      public void insertUpdate(DocumentEvent e) {
        disableActionIfNoText();
      }


      @Override
      public void changedUpdate(DocumentEvent e) {
        disableActionIfNoText();
      }
    });
    return result;
  }


  private void disableActionIfNoText()
  {
    Action action = mSaveButton.getAction();
    // No action is attached until the first trigger, so text changes before then have nothing to
    // update.
    if (action == null) {
      return;
    }

    // Text that StringCheck.isStringBlank reports blank disables saving; the trimmed text is what
    // gets saved.
    action.setEnabled(!StringCheck.isStringBlank(mWrittenAsField.getText()));
  }


  /**
   * Must run after mEditWordActions is assigned, since both save actions are read from it.
   */
  private void createActions()
  {
    mCancelAction = new AbstractAction(CANCEL_LABEL) {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Cancel only hides the dialog; the fields keep their text until the next addWord or
        // editWord.
        mDialog.cancel();
      }
    };

    mModeActionsMap = new HashMap();
    mModeActionsMap.put(Mode.ADD, mEditWordActions.getAddAction());
    mModeActionsMap.put(Mode.MODIFY, mEditWordActions.getEditAction());
  }


  public static class EditSingleWordEnhancedDialog extends EnhancedDialog {

    public final EditWordDialog mEditWordDialog;


    public EditSingleWordEnhancedDialog(EditWordDialog editWordDialog, Window parent)
    {
      super(parent, DIALOG_TITLE_FORMAT, Dialog.ModalityType.APPLICATION_MODAL);

      mEditWordDialog = editWordDialog;
      this.setIconImage(EditWordDialog.DIALOG_ICON.getImage());
      this.setMinimumSize(EditWordDialog.DIALOG_MINIMUM_SIZE);
      this.setResizable(false);
      WindowPreferenceUtils.initAndRegister(WINDOW_NAME_FOR_PREFERENCES, this,
          DIALOG_MINIMUM_SIZE, parent, "Syrobex Medical Systems/Multi-Method Reporting");
    }


    @Override
    public void ok() {
      // Going through the save button runs whichever mode action trigger attached, and a disabled
      // button does not fire, so blank text cannot be saved this way.
      mEditWordDialog.mSaveButton.doClick();
    }


    @Override
    public void cancel() {
      setVisible(false);
    }

  }


  /**
   * Selects between adding and modifying; its label fills the dialog title and keys
   * mModeActionsMap.
   */
  public enum Mode {
    ADD(EditWordActions.ADD_LABEL), MODIFY(EditWordActions.MODIFY_LABEL);

    private final String mLabel;

    Mode(String label)
    {
      mLabel = label;
    }

    final String getLabel() {
      return mLabel;
    }
  }

}
