/*
 * Shows an application-modal dictionary window listing the custom words from a CustomWordProvider
 * in a table, with Add, Modify and Delete toolbar buttons and a Close button. Add and Modify open
 * a child EditWordDialog, Delete asks for confirmation, and all three store changes through the
 * provider. The table is reloaded from the provider when the window opens, each time it is shown,
 * and on provider change notifications while it is visible. Hiding the window through setVisible
 * also hides an open edit dialog and remembers it, so the next showing reopens it.
 */
package com.syrobex.rwl.integration.multimethodreporting.addword.gui;

import GuiUtilities.Event.EventQueueUtilities;
import GuiUtilities.Util.EnhancedDialog;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.syrobex.lib.desktoputilities.table.TableActionsAdapter;
import com.syrobex.lib.desktoputilities.util.ui.DesktopUtilitiesGuiCache;
import com.syrobex.lib.desktoputilities.util.ui.WindowPreferenceUtils;
import com.syrobex.rwl.integration.multimethodreporting.addword.CustomWordChangeListener;
import com.syrobex.rwl.integration.multimethodreporting.addword.CustomWordProvider;
import com.syrobex.rwl.integration.multimethodreporting.addword.MModalWord;
import com.syrobex.rwl.integration.multimethodreporting.addword.table.MModalWordModel;
import com.syrobex.rwl.integration.multimethodreporting.addword.table.MModalWordTable;
import com.syrobex.rwl.integration.multimethodreporting.addword.table.MModalWordTableModel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class VoiceRecognitionDictionaryDialog {
  private static final String DIALOG_TITLE = "Voice Recognition Dictionary";
  static final Dimension DIALOG_MINIMUM_SIZE = new Dimension(300, 400);
  private static final String WINDOW_NAME_FOR_PREFERENCES =
      "VoiceRecognitionDictionaryDialog";
  static final ImageIcon DIALOG_ICON = DesktopUtilitiesGuiCache.loadImage("logo32.png");
  private static final int LARGE_INSET = 10;


  private final EnhancedDialog mDialog;
  private final JPanel mToolBarPanel;
  private final MModalWordTable mTable;
  private final EditWordDialog mEditWordDialog;
  private Action mAddAction;
  private Action mEditAction;
  private Action mDeleteAction;
  private Action mCancelAction;
  /**
   * Remembers whether the edit dialog was open when this window was hidden through
   * setVisible(false), so the next showing can reopen it.
   */
  private boolean mEditSingleWordWasVisible = false;
  private final CustomWordProvider mWordProvider;


  /**
   * mDialog must exist before the EditWordDialog, which uses it as its parent, and initActions
   * must run before initLayout, which places the toolbar initActions fills and the Close button
   * built from mCancelAction.
   */
  public VoiceRecognitionDictionaryDialog(CustomWordProvider customWordProvider)
  {
    EventQueueUtilities.ensureEventDispatcherThread();

    mWordProvider = customWordProvider;

    mTable = createAddWordTable();
    mDialog = createEnhancedDialog();
    mToolBarPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    mEditWordDialog = new EditWordDialog(mDialog, mWordProvider);

    initActions();
    initLayout();

    // The change listener is registered last, once the table and dialog it updates are built.
    mWordProvider.addCustomWordChangeListener(createWordChangeListener());
  }


  public void setVisible(boolean visible)
  {
    EventQueueUtilities.ensureEventDispatcherThread();

    if (isVisible() == visible) {
      return;
    }

    if (!visible) {
      // The edit dialog's state is read before it is hidden; read afterwards it would always be
      // false.
      mEditSingleWordWasVisible = mEditWordDialog.isVisible();
      mEditWordDialog.setVisible(visible);
    }

    if (visible) {
      // The list is loaded on every showing, so changes made while the dialog was hidden appear.
      setWords(mWordProvider.getWords());
    }

    if (visible && mEditSingleWordWasVisible) {
      // Reopen the edit word dialog once this dialog has been shown
      restoreEditWordDialog();
    }
    mDialog.setVisible(visible);
  }


  private void restoreEditWordDialog()
  {
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        mEditWordDialog.setVisible(true);
      }
    });
  }


  public boolean isVisible()
  {
    EventQueueUtilities.ensureEventDispatcherThread();

    return mDialog.isVisible();
  }


  /**
   * Replaces the table data with the given set; the cast relies on the MModalWordTableModel
   * installed by createAddWordTable.
   */
  private void setWords(Set words)
  {
    EventQueueUtilities.ensureEventDispatcherThread();

    ((MModalWordTableModel) mTable.getModel()).setData(words);
  }


  private EnhancedDialog createEnhancedDialog()
  {
    VoiceRecognitionDictionaryEnhancedDialog result =
        new VoiceRecognitionDictionaryEnhancedDialog(this, null);
    result.addWindowListener(new WindowAdapter() {
      @Override
      public void windowOpened(WindowEvent e) {
        // The list is loaded when the window first opens.
        setWords(mWordProvider.getWords());
      }
    });
    return result;
  }


  private void initActions()
  {
    Preconditions.checkNotNull(mToolBarPanel);
    Preconditions.checkNotNull(mTable);

    mAddAction = new AbstractAction("Add...") {
      @Override
      public void actionPerformed(ActionEvent e) {
        mEditWordDialog.addWord();
      }
    };

    mDeleteAction = new AbstractAction("Delete") {
      @Override
      public void actionPerformed(ActionEvent e) {
        // The count is read before confirming, so with 3 rows selected the prompt asks "Delete 3
        // Words?"; the words removed are those selected when Yes is pressed.
        int selectedCount = mTable.getSelectedRowCount();

        if (JOptionPane.showConfirmDialog(mDialog, String.format(
            "Are you sure you want to delete the %d selected words?", selectedCount), String
            .format("Delete %d Words?", selectedCount), JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
          // The table is not edited here; it changes only when setWords next runs, such as from
          // the provider change listener.
          mWordProvider.removeWords(mTable.getSelectedItems());
        }
      }
    };

    mEditAction = new AbstractAction("Modify...") {
      @Override
      public void actionPerformed(ActionEvent e) {
        int selectedCount = mTable.getSelectedRowCount();
        // Any count other than one throws if the action is still invoked, for example with 2 rows
        // selected.
        if (selectedCount != 1) {
          throw new IllegalStateException("Can only edit one word at a time, got: "
              + selectedCount);
        }
        mEditWordDialog.editWord((MModalWord) mTable.getSelectedItem());
      }
    };

    // Close goes through the window's cancel, which only hides it.
    mCancelAction = new AbstractAction("Close") {
      @Override
      public void actionPerformed(ActionEvent e) {
        mDialog.cancel();
      }
    };

    // Flags are for no, one and several selected rows: Add and Close are always enabled, Delete
    // needs at least one row, and Modify exactly one.
    configureActionEnableOnSelection(mAddAction, true, true, true);
    configureActionEnableOnSelection(mDeleteAction, false, true, true);
    configureActionEnableOnSelection(mEditAction, false, true, false);
    configureActionEnableOnSelection(mCancelAction, true, true, true);

    mTable.addMouseListener(new TableActionsAdapter(mEditAction, Lists.newArrayList(mEditAction,
        mDeleteAction)));
    addButtonToToolBar(mAddAction);
    addButtonToToolBar(mEditAction);
    addButtonToToolBar(mDeleteAction);
  }


  private void addButtonToToolBar(Action action)
  {
    EventQueueUtilities.ensureEventDispatcherThread();
    mToolBarPanel.add(new JButton(action));
    mToolBarPanel.add(Box.createHorizontalStrut(LARGE_INSET));
  }


  /**
   * Each call adds its own selection listener that maps the selected item count to one of the
   * three flags; for example Delete becomes disabled with 0 items and enabled with 2.
   */
  private void configureActionEnableOnSelection(final Action action, final boolean enableOnNoSelection, final boolean enableOnSingleSelection, final boolean enableOnMultipleSelection)
  {
    mTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        int selected = mTable.getSelectedItems().size();

        boolean enable = false;

        if (selected == 0) {
          enable = enableOnNoSelection;
        }
        else if (selected == 1) {
          enable = enableOnSingleSelection;
        }
        else if (selected > 1) {
          enable = enableOnMultipleSelection;
        }
        action.setEnabled(enable);
      }
    });
    // The listener fires only on selection changes, so the initial state is set from the
    // no-selection flag.
    action.setEnabled(enableOnNoSelection);
  }


  private CustomWordChangeListener createWordChangeListener()
  {
    // isVisible and setWords both check for the event dispatch thread, so the reload is queued
    // onto it from whichever thread reports the change.
    return new CustomWordChangeListener() {
      @Override
      public void customWordChanged() {
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            // A hidden dialog is skipped since setVisible reloads the words on the next showing.
            if (!isVisible()) {
              return;
            }
            setWords(mWordProvider.getWords());
          }
        });
      }
    };
  }


  /**
   * The toolbar goes at the top, the scrollable table in the centre and Close at the bottom right,
   * all inside a LARGE_INSET empty border.
   */
  private void initLayout()
  {
    JPanel contentPanel = new JPanel(new BorderLayout());
    contentPanel.setBorder(BorderFactory.createEmptyBorder(LARGE_INSET, LARGE_INSET, LARGE_INSET,
        LARGE_INSET));

    JPanel toolbarContainerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    toolbarContainerPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, LARGE_INSET, 0));
    toolbarContainerPanel.add(mToolBarPanel);
    contentPanel.add(toolbarContainerPanel, BorderLayout.NORTH);
    contentPanel.add(createTableScrollPane(), BorderLayout.CENTER);

    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(LARGE_INSET, 0, 0, 0));
    buttonPanel.add(new JButton(mCancelAction));
    contentPanel.add(buttonPanel, BorderLayout.SOUTH);

    mDialog.setContentPane(contentPanel);
  }


  private JScrollPane createTableScrollPane()
  {
    return new JScrollPane(mTable);
  }


  private MModalWordTable createAddWordTable()
  {
    // The table starts empty; words arrive from the provider when the window opens or is shown.
    MModalWordModel model = new MModalWordModel(Collections.emptySet());
    MModalWordTableModel table = new MModalWordTableModel(model);
    return new MModalWordTable(table, WindowPreferenceUtils.getRootPreferenceNode("Syrobex Medical Systems/Multi-Method Reporting"));
  }


  /**
   * Application-modal window for the dictionary with icon and minimum size; ok() does nothing, and
   * cancel() only hides it.
   */
  public static class VoiceRecognitionDictionaryEnhancedDialog extends EnhancedDialog {

    public final VoiceRecognitionDictionaryDialog mVoiceRecognitionDictionaryDialog;


    public VoiceRecognitionDictionaryEnhancedDialog(VoiceRecognitionDictionaryDialog voiceRecognitionDictionaryDialog, Window parent)
    {
      super(parent, DIALOG_TITLE, Dialog.ModalityType.APPLICATION_MODAL);

      mVoiceRecognitionDictionaryDialog = voiceRecognitionDictionaryDialog;
      this.setIconImage(VoiceRecognitionDictionaryDialog.DIALOG_ICON.getImage());
      this.setMinimumSize(VoiceRecognitionDictionaryDialog.DIALOG_MINIMUM_SIZE);
      WindowPreferenceUtils.initAndRegister(WINDOW_NAME_FOR_PREFERENCES,
          this, DIALOG_MINIMUM_SIZE, parent, "Syrobex Medical Systems/Multi-Method Reporting");
    }


    @Override
    public void ok() {
      // Do nothing ...
    }


    @Override
    public void cancel() {
      // This hides the window directly, not through the outer setVisible, so an open edit dialog
      // is not recorded for reopening.
      setVisible(false);
    }

  }

}
