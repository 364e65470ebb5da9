/*
 * Builds and runs a modal dialog for browsing the quick texts held in a caching repository, with a
 * filterable table on the left and an HTML preview on the right. The constructor hands a
 * QuickTextManagerScreen callback object to QuickTextManagerActions, which supplies the new,
 * duplicate, edit, rename, delete, scope and OK actions, so those actions reach the dialog and
 * table only through that screen. Table selection drives both the preview, fetched through a
 * QuickTextPreviewCache, and which row actions are enabled. A repository listener added in the
 * constructor keeps the table and cache in step with repository changes until dispose removes it.
 */
package com.syrobex.lib.desktoputilities.quicktext.gui;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.Util.ActionComboBox;
import GuiUtilities.Util.EnhancedDialog;

import com.google.common.collect.Lists;
import com.syrobex.datamodels.worklistcommon.mmr.QuickText;
import com.syrobex.datamodels.worklistcommon.mmr.QuickTextFactory;
import com.syrobex.lib.desktoputilities.editor.EditorPanelFactory;
import com.syrobex.lib.desktoputilities.editor.EditorWrapperFactory;
import com.syrobex.lib.desktoputilities.persistence.CachingPersister;
import com.syrobex.lib.desktoputilities.persistence.Repository;
import com.syrobex.lib.desktoputilities.persistence.RepositoryListener;
import com.syrobex.lib.desktoputilities.previewpanel.HtmlPreviewPanel;
import com.syrobex.lib.desktoputilities.quicktext.QuickTextPreviewGenerator;
import com.syrobex.lib.desktoputilities.quicktext.gui.table.QuickTextColumn;
import com.syrobex.lib.desktoputilities.quicktext.gui.table.QuickTextModel;
import com.syrobex.lib.desktoputilities.quicktext.gui.table.QuickTextTable;
import com.syrobex.lib.desktoputilities.quicktext.gui.table.QuickTextTableModel;
import com.syrobex.lib.desktoputilities.table.TableActionsAdapter;
import com.syrobex.lib.desktoputilities.util.ui.DesktopUtilitiesGuiCache;
import com.syrobex.lib.desktoputilities.util.ui.WindowPreferenceUtils;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Wraps an EnhancedDialog rather than extending it, so callers see only show and close.
 */
public class QuickTextManagerDialog {
	private static final String WINDOW_NAME_FOR_PREFERENCES = "QuickTextManagerDialog";
	private static final Dimension DIALOG_MINIMUM_SIZE = new Dimension(680, 480);
	private static final String DIALOG_TITLE = "Quick Text Manager";
	private static final ImageIcon DIALOG_ICON = DesktopUtilitiesGuiCache.loadImage("logo32.png");
	
	/**
	 * SMALL_INSET is the gap between border-layout regions and every grid cell inset, while
	 * LARGE_INSET is the empty border around the whole content.
	 */
	private static final int SMALL_INSET = 5;
	private static final int LARGE_INSET = 10;
	private static final String PREVIEW_INSTRUCTIONS = "Select a Quick Text to show a preview";

	private final EnhancedDialog mDialog;
	private final HtmlPreviewPanel mPreviewPanel;
	private final Action mOkAction;
	private final PreferenceNodeInterface mPreferencesRoot;
	private final QuickTextTable mTable;
	private final QuickTextPreviewCache mPreviewCache;
	private final Action mDuplicateAction;
	private final Action mEditAction;
	private final Action mDeleteAction;
	private final Action mRenameAction;
	private final Action mCancelAction;
	private final QuickTextManagerScreen mQuickTextScreen;
	private final QuickTextManagerActions mQuickTextManagerActions;
	private final Repository mQuickTextRepository;
	private final RepositoryListener mQuickTextRepositoryListener;
	
	public QuickTextManagerDialog(Window parent, PreferenceNodeInterface preferencesRoot,
			EditorWrapperFactory editorWrapperFactory,
			CachingPersister quickTextRepository, QuickTextFactory quickTextBuilder, 
			QuickTextPreviewGenerator quickTextPreviewGenerator, EditorPanelFactory editorPanelFactory,
			QuickTextManagerFactory quickTextManagerFactory) {
		mQuickTextRepository = quickTextRepository;
		mPreviewCache = new QuickTextPreviewCache(quickTextPreviewGenerator);
		mPreferencesRoot = preferencesRoot;
		// The screen is built before mDialog and mTable are assigned; its methods read those
		// fields only when called, by which time the constructor has set them.
		mQuickTextScreen = createQuickTextScreen();
		mQuickTextManagerActions = new QuickTextManagerActions(mQuickTextScreen, editorWrapperFactory,
				quickTextRepository, quickTextBuilder, preferencesRoot, editorPanelFactory, quickTextManagerFactory);
		// Row actions must exist before createQuickTextTable, which gives mEditAction to the
		// table's mouse adapter and enables or disables these actions on selection.
		mOkAction = mQuickTextManagerActions.createOkAction();
		mDuplicateAction = mQuickTextManagerActions.createDuplicateAction();
		mEditAction = mQuickTextManagerActions.createEditAction();
		mRenameAction = mQuickTextManagerActions.createRenameAction();
		mDeleteAction = mQuickTextManagerActions.createDeleteAction();
		mCancelAction = createCancelAction();
		mPreviewPanel = new HtmlPreviewPanel();
		mPreviewPanel.updateContent(createInstructionsLabel());
		// The table starts from the repository's current content; later changes reach it through
		// the listener added on the next lines.
		mTable = createQuickTextTable(mQuickTextRepository.getContent(), quickTextManagerFactory);
		mQuickTextRepositoryListener = createQuickTextRepositoryListener(mPreviewCache, mTable,
				quickTextRepository);
		mQuickTextRepository.addRepositoryListener(mQuickTextRepositoryListener);
		// The dialog must exist before createMainPanel, because createActionPanel sets the OK
		// button as the dialog root pane's default button.
		mDialog = createDialog(parent);
		mDialog.getContentPane().add(createMainPanel());
		
		// Nothing is selected yet, so duplicate, edit, rename and delete start disabled until the
		// selection listener turns them on.
		setRowActionsEnabled(false);
	}

	public void show() {
		mDialog.setVisible(true);
	}
	
	/**
	 * Removing the listener stops repository events from reloading the table of a closed dialog;
	 * the cancel action, the screen's close and the public close all end here.
	 */
	private void dispose() {
		mDialog.dispose();
		mQuickTextRepository.removeRepositoryListener(mQuickTextRepositoryListener);
	}
	
	private QuickTextManagerScreen createQuickTextScreen() {
		return new QuickTextManagerScreen() {
			@Override
			public JDialog getComponent() {
				return mDialog;
			}

			@Override
			public void close() {
				dispose();
			}

			@Override
			public void showPublic() {
				mTable.filterPublicQuickTexts();
			}

			@Override
			public void showPrivate() {
				mTable.filterMyQuickTexts();
			}

			@Override
			public void showAll() {
				mTable.filterAllQuickTexts();
			}

			@Override
			public QuickText getSelectedQuickText() {
				return (QuickText) mTable.getSelectedItem();
			}

			@Override
			public void setGlassPaneVisible(Component component, boolean visible) {
				mDialog.getRootPane().setGlassPane(component);
				mDialog.getGlassPane().setVisible(visible);
			}
		};
	}

	private AbstractAction createCancelAction() {
		return new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent event) {
				dispose();
			}
		};
	}

	private JPanel createMainPanel() {
	    JPanel panel = new JPanel(new BorderLayout(SMALL_INSET, SMALL_INSET));
	    panel.setBorder(BorderFactory.createEmptyBorder(LARGE_INSET, LARGE_INSET, LARGE_INSET, LARGE_INSET));
	    panel.add(createToolbar(), BorderLayout.NORTH);
	    panel.add(createCenterPanel(), BorderLayout.CENTER);
	    panel.add(createActionPanel(), BorderLayout.SOUTH);
	    return panel;
    }

	private JPanel createToolbar() {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagBuilder builder = new GridBagBuilder()
				.setInsets(SMALL_INSET, SMALL_INSET, SMALL_INSET, SMALL_INSET);
		// Each control takes the next grid column through x++, giving columns 0 to 7 in one row;
		// the glue in the last column has weight 1.0, takes all spare width and keeps the buttons
		// packed to the left.
		int x = 0;
		panel.add(new JLabel("Show: "), builder.setLocation(x++, 0).getConstraints());
		panel.add(createScopeComboBox(), builder.setLocation(x++, 0).getConstraints());
		panel.add(new JButton(mQuickTextManagerActions.createNewAction()), builder.setLocation(x++, 0).getConstraints());
		panel.add(new JButton(mDuplicateAction), builder.setLocation(x++, 0).getConstraints());
		panel.add(new JButton(mEditAction), builder.setLocation(x++, 0).getConstraints());
		panel.add(new JButton(mRenameAction), builder.setLocation(x++, 0).getConstraints());
		panel.add(new JButton(mDeleteAction), builder.setLocation(x++, 0).getConstraints());
		panel.add(Box.createHorizontalGlue(),
				builder.setLocation(x++, 0).setFill(GridBagConstraints.HORIZONTAL, 1.0, 1.0).getConstraints());
		return panel;
	}

	private JComboBox createScopeComboBox() {
	    // Each entry of the combo box is one of the show all, show public and show private
	    // actions, in that order.
	    return new ActionComboBox(false, mQuickTextManagerActions.createShowAllAction(),
	    		mQuickTextManagerActions.createShowPublicAction(),
	    		mQuickTextManagerActions.createShowPrivateAction()).getComponent();
    }

	private JPanel createActionPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		// EAST anchor with weight 1.0 and no fill keeps the single OK button at the right edge
		// however wide the dialog grows.
		GridBagBuilder builder = new GridBagBuilder()
				.setAnchor(GridBagConstraints.EAST)
				.setFill(GridBagConstraints.NONE, 1.0, 1.0)
				.setInsets(SMALL_INSET, SMALL_INSET, SMALL_INSET, SMALL_INSET);
		JButton okButton = new JButton(mOkAction);
		// As the default button, OK is triggered by Enter anywhere in the dialog.
		mDialog.getRootPane().setDefaultButton(okButton);
		panel.add(okButton, builder.getConstraints());
		return panel;
	}
	
	private JComponent createCenterPanel() {
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.setLeftComponent(new JScrollPane(mTable));
		splitPane.setRightComponent(mPreviewPanel.getComponent());
		splitPane.setDividerLocation(0.30);
		return splitPane;
	}

	private QuickTextTable createQuickTextTable(Set quickTexts, QuickTextManagerFactory quickTextManagerFactory) {
		final QuickTextTable table = quickTextManagerFactory.createQuickTextTable(quickTexts);
		table.addMouseListener(new TableActionsAdapter(mEditAction, new ArrayList()));
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent event) {
				// With no selected row the preview falls back to the instructions label and all
				// four row actions are disabled.
				boolean rowSelected = table.getSelectedRowCount() > 0;
				setRowActionsEnabled(rowSelected);
				if (!rowSelected) {
					mPreviewPanel.updateContent(createInstructionsLabel());
				} else {
					QuickText selectedQuickText = (QuickText) table.getSelectedItem();
					// The preview comes from the cache, so the generator runs only the first time
					// a given id is shown, until the repository listener evicts it.
					mPreviewPanel.updateContent(mPreviewCache.getPreview(selectedQuickText));
					// setRowActionsEnabled(true) ran first and this narrows it: for a quick text
					// whose isPrivate() is false, edit, rename and delete are switched off again
					// and only duplicate stays enabled.
					setActionsEnabled(selectedQuickText);
				}
			}
		});
		table.packColumn(table.getStructure().getColumnIndex(QuickTextColumn.SCOPE), -1);
		return table;
	}

	private EnhancedDialog createDialog(Window parentWindow) {
		// ok() and cancel() forward to mOkAction and mCancelAction with a null event, so the
		// dialog's own ok and cancel handling matches the OK button and the cancel path.
		EnhancedDialog dialog = new EnhancedDialog(parentWindow, DIALOG_TITLE, Dialog.ModalityType.APPLICATION_MODAL) {
			@Override
			public void ok() {
				mOkAction.actionPerformed(null);
			}

			@Override
			public void cancel() {
				mCancelAction.actionPerformed(null);
			}
		};
		dialog.setIconImage(DIALOG_ICON.getImage());
		dialog.setMinimumSize(DIALOG_MINIMUM_SIZE);
		// The minimum size given here is the same one set on the dialog just above; pack runs only
		// after registration.
		WindowPreferenceUtils.initAndRegister(WINDOW_NAME_FOR_PREFERENCES, dialog,
				DIALOG_MINIMUM_SIZE, parentWindow, mPreferencesRoot);
		dialog.pack();
		return dialog;
	}

	/**
	 * Covers all four row actions together; setActionsEnabled later refines three of them for the
	 * selected quick text.
	 */
	private void setRowActionsEnabled(boolean enabled) {
		mDuplicateAction.setEnabled(enabled);
		mEditAction.setEnabled(enabled);
		mRenameAction.setEnabled(enabled);
		mDeleteAction.setEnabled(enabled);
	}

	/**
	 * Set the enabled state of the action buttons based on the selected quick text
	 * @param quickText
	 */
	private void setActionsEnabled(QuickText quickText) {
		boolean isPrivate = quickText.isPrivate();
		mRenameAction.setEnabled(isPrivate);
		mDeleteAction.setEnabled(isPrivate);
		mEditAction.setEnabled(isPrivate);
	}

	/**
	 * Static, so the listener holds only the cache, table and repository passed in and not the
	 * dialog. On contentReplaced every cached preview is dropped and the table model is reloaded
	 * from the repository's full content.
	 */
	private static RepositoryListener createQuickTextRepositoryListener(final QuickTextPreviewCache quickTextPreviewCache,
			final QuickTextTable table, final Repository quickTextRepository) {
		return new RepositoryListener() {
			@Override
			public void contentReplaced() {
				quickTextPreviewCache.clearCache();
				((QuickTextTableModel)table.getModel()).setData(Lists.newArrayList(quickTextRepository.getContent()));
			}

			@Override
            public void contentUpdateException(Exception exception) {
			}

			// Evicts only this item's preview, reloads the whole table from the repository and
			// tries to reselect the item. Only when setSelectedItem reports success is its model
			// row looked up and converted to a view row, since the table can be filtered, then
			// scrolled into view; a model index of -1 skips the scroll.
			public void itemUpdated(QuickText repositoryItem) {
				quickTextPreviewCache.removeFromCache(repositoryItem);
				((QuickTextTableModel)table.getModel()).setData(Lists.newArrayList(quickTextRepository.getContent()));
				if (table.setSelectedItem(repositoryItem)) {
					int modelIndex =
							((QuickTextModel)((QuickTextTableModel)table.getModel()).getModel()).getRowIndex(repositoryItem);
					if (modelIndex > -1) {
						table.scrollRowToVisible(table.convertRowIndexToView(modelIndex));
					}
				}
			}

			// Added and deleted items take the same path as updates: evict, reload, then reselect
			// and scroll if the table can select the item.
			public void itemAdded(QuickText repositoryItem) {
				itemUpdated(repositoryItem);
			}

			public void itemDeleted(QuickText repositoryItem) {
				itemUpdated(repositoryItem);
			}

			// The QuickText overloads are more specific, so these Object overrides cast and
			// dispatch to them rather than calling themselves.
			@Override
			public void itemUpdated(Object repositoryItem) {
				itemUpdated((QuickText) repositoryItem);
			}

			@Override
			public void itemDeleted(Object repositoryItem) {
				itemDeleted((QuickText) repositoryItem);
			}

			@Override
			public void itemAdded(Object repositoryItem) {
				itemAdded((QuickText) repositoryItem);
			}
		};
	}

	/**
	 * Goes through the screen so that closing from outside shares the dispose path of the cancel
	 * action.
	 */
	public void close() {
		mQuickTextScreen.close();
	}

	/**
	 * Returns a new label on each call, because a single JLabel cannot sit in two containers at
	 * once.
	 */
	private static JLabel createInstructionsLabel() {
		JLabel label = new JLabel(PREVIEW_INSTRUCTIONS);
		label.setHorizontalAlignment(JLabel.CENTER);
		return label;
	}
}
