/*
 * Supplies the Save, Close and Cancel actions of the quick text editor dialog. Save reads the
 * quick text from the screen, picks an add task for create and duplicate modes or an update task
 * for edit mode, and runs it through a glass-pane executor on the dialog. The quick text returned
 * by the caching persister is then passed to the after-save task. Close and Cancel close the
 * dialog at once when the screen reports no changes; otherwise they show a confirmation, and
 * Close's confirmation is given the save action. Each action logs its name and the mode first.
 */
package com.syrobex.lib.desktoputilities.quicktext.gui;

import com.syrobex.datamodels.worklistcommon.mmr.QuickText;
import com.syrobex.lib.desktoputilities.editor.EditorException;
import com.syrobex.lib.desktoputilities.persistence.CachingPersister;
import com.syrobex.lib.desktoputilities.util.DialogUtils;
import com.syrobex.lib.desktoputilities.util.task.GlassPaneExecutor;
import com.syrobex.lib.desktoputilities.util.task.SimpleNamedTask;
import com.syrobex.lib.desktoputilities.util.task.TaskExceptionHandler;
import com.syrobex.lib.logging.DebugUtilities;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class QuickTextEditorActions {

	private final QuickTextEditorScreen mQuickTextEditorScreen;
	/**
	 * The save tasks write here: addItem for created or duplicated quick texts, updateItem for
	 * edited ones.
	 */
	private final CachingPersister mQuickTextProvider;
	private final Action mSaveAndCloseAction;
	private final QuickTextEditorDialog.Mode mMode;
	private final SimpleNamedTask mAfterSaveTask;
	private final TaskExceptionHandler mTaskExceptionHandler;

	public QuickTextEditorActions(final QuickTextEditorScreen quickTextEditorScreen,
								  final CachingPersister quickTextProvider,
								  final QuickTextEditorDialog.Mode mode,
								  final SimpleNamedTask afterSaveTask,
								  final TaskExceptionHandler taskExceptionHandler) {
		mQuickTextEditorScreen = quickTextEditorScreen;
		mQuickTextProvider = quickTextProvider;
		mMode = mode;
		mAfterSaveTask = afterSaveTask;
		mTaskExceptionHandler = taskExceptionHandler;
		// Built once, so getSaveAndCloseAction and the close confirmation share the same action
		// instance.
		mSaveAndCloseAction = createSaveAndCloseAction();
	}

	public Action getSaveAndCloseAction() {
		return mSaveAndCloseAction;
	}

	private Action createSaveAndCloseAction() {
		return new AbstractAction("Save") {
			@Override
			public void actionPerformed(final ActionEvent actionEvent) {
				logAction(this);

				// Read before any task is chosen. An EditorException becomes a RuntimeException,
				// so Save stops here and no task is started.
				final QuickText quickText = retrieveQuickText();
				final SimpleNamedTask simpleNamedTask;
				switch (mMode) {
					case CREATE:
					case DUPLICATE:
						simpleNamedTask = createAddQuickTextTask();
						break;
					case EDIT:
						simpleNamedTask = createUpdateQuickTextTask();
						break;
					default:
						// Any mode other than the three listed ends the action with an
						// IllegalStateException before anything is sent.
						throw new IllegalStateException("Quick text editor does not support mode " + mMode.name());
				}

				// The executor runs the chosen task with the quick text read above, and its
				// progress message embeds the task's action name.
				GlassPaneExecutor
						.build(mQuickTextEditorScreen.getDialog(), mTaskExceptionHandler, true)
						.executeTask(simpleNamedTask, quickText,
								"Contacting service to " + simpleNamedTask.getActionName() + " quick text...");
			}
		};
	}

	private QuickText retrieveQuickText() {
		QuickText quickText;
		try {
			quickText = mQuickTextEditorScreen.getQuickText();
		} catch (EditorException e) {
			throw new RuntimeException("Cannot save editor content.", e);
		}
		return quickText;
	}

	private SimpleNamedTask createAddQuickTextTask() {
		return new SimpleNamedTask<QuickText>("create", "quick text") {
			@Override
			public void executeInternal(final QuickText quickText) throws Exception {
				// The instance returned by addItem, not the one passed in, is what the after-save
				// task receives.
				final QuickText addedQuickText = (QuickText) mQuickTextProvider.addItem(quickText);
				mAfterSaveTask.execute(addedQuickText);
			}
		};
	}

	private SimpleNamedTask createUpdateQuickTextTask() {
		return new SimpleNamedTask<QuickText>("update", "quick text") {
			@Override
			public void executeInternal(final QuickText quickText) throws Exception {
				// As with adding, the after-save task gets the instance returned by updateItem.
				final QuickText updatedQuickText = (QuickText) mQuickTextProvider.updateItem(quickText);
				mAfterSaveTask.execute(updatedQuickText);
			}
		};
	}

	public Action createCloseAction() {
		return new AbstractAction("Close") {
			@Override
			public void actionPerformed(final ActionEvent e) {
				logAction(this);

				// With no changes, the screen has already been closed without a prompt, so nothing
				// more is done.
				if (silentClose()) {
					return;
				}

				// With changes, the confirmation is given the same save action that backs the Save
				// button.
				DialogUtils.showCloseConfirmation(getSaveAndCloseAction(), mQuickTextEditorScreen.getDialog());
			}
		};
	}

	public Action createCancelAction() {
		return new AbstractAction("Cancel") {
			@Override
			public void actionPerformed(final ActionEvent e) {
				logAction(this);

				if (silentClose()) {
					return;
				}

				// Unlike Close, Cancel's confirmation is given no save action.
				DialogUtils.showCancelConfirmation(mQuickTextEditorScreen.getDialog());
			}
		};
	}

	private boolean silentClose() {
		// Returns true only after closing the screen, which tells callers to stop; with changes it
		// returns false and leaves the screen open.
		if (mQuickTextEditorScreen.hasChanges()) {
			return false;
		}
		DebugUtilities.printTrace("Closing Quick Text Editor without prompting user, no changes were detected.");
		mQuickTextEditorScreen.close();
		return true;
	}

	private void logAction(final Action action) {
		// The name is read from the action's NAME value, for example "Save", "Close" or "Cancel".
		final String actionName = (String) action.getValue(Action.NAME);
		DebugUtilities.printTrace("User pressed " + actionName + " in the quick text editor in " + mMode + " mode.");
	}

}
