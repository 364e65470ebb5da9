/*
 * Backs the rename dialog for a single quick text. The rename action reads the new name from a
 * RenameQuickTextScreen; when it differs from the current name, it builds a copy of the quick text
 * carrying that name and saves it through the caching persister on a glass-pane executor. The
 * cancel action and an unchanged name both just close the screen.
 */
package com.syrobex.lib.desktoputilities.quicktext.gui;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.datamodels.worklistcommon.mmr.QuickText;
import com.syrobex.datamodels.worklistcommon.mmr.QuickTextFactory;
import com.syrobex.lib.desktoputilities.persistence.CachingPersister;
import com.syrobex.lib.desktoputilities.util.task.GlassPaneExecutor;
import com.syrobex.lib.desktoputilities.util.task.SimpleNamedTask;
import com.syrobex.lib.desktoputilities.util.task.TaskExceptionHandler;
import com.syrobex.lib.guiutilities.progress.TransparentProgressPanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class RenameQuickTextActions {
	private final RenameQuickTextScreen mRenameQuickTextScreen;
	private final CachingPersister mQuickTextProvider;
	private final QuickText mQuickText;
	private final QuickTextFactory mQuickTextBuilder;
	private TransparentProgressPanel mProgressPanel;
	private Action mCancelAction;
	private final TaskExceptionHandler mTaskExceptionHandler;

	public RenameQuickTextActions(QuickText quickText,
			RenameQuickTextScreen renameQuickTextScreen, CachingPersister quickTextProvider,
			QuickTextFactory quickTextBuilder, TaskExceptionHandler taskExceptionHandler) {
		mQuickText = quickText;
		mRenameQuickTextScreen = renameQuickTextScreen;
		mQuickTextProvider = quickTextProvider; 
		mCancelAction = createCancelAction();
		mQuickTextBuilder = quickTextBuilder;
		mTaskExceptionHandler = taskExceptionHandler;
		mProgressPanel = new TransparentProgressPanel("Contacting service to rename quick text...", false);
	}
	
	public Action createRenameAction() {
		return new AbstractAction("Rename") {
			@Override
			public void actionPerformed(ActionEvent event) {
				// Checked inside actionPerformed as well, so triggering the action while it is
				// disabled does nothing.
				if (!isEnabled()) {
					return;
				}
				String name = mRenameQuickTextScreen.getNewQuickTextName();
				// An unchanged name is handled like cancel: the screen closes and no service call
				// is made.
				if (mQuickText.getName().equals(name)) {
					cancel();
					return;
				}
				// The builder starts from the existing quick text, so the name is the only value
				// set differently on the object that is sent.
				QuickText newQuickText = mQuickTextBuilder.createBuilder(mQuickText).setName(name).build();
				SimpleNamedTask task = createRenameQuickTextTask(mQuickTextProvider);
				// The executor runs the task with newQuickText as its argument over the screen's
				// component and reports failures through mTaskExceptionHandler; with the action
				// name rename the message reads "Contacting service to rename quick text...".
				GlassPaneExecutor.build(mRenameQuickTextScreen.getComponent(),
						mTaskExceptionHandler, true).executeTask(task, newQuickText,
								"Contacting service to " + task.getActionName() + " quick text...");
			}
		};
	}

	public Action getCancelAction() {
		return mCancelAction;
	}

	private Action createCancelAction() {
		return new AbstractAction("Cancel") {
			@Override
			public void actionPerformed(ActionEvent event) {
				cancel();
			}
		};
	}

	private void cancel() {
		// Closing the screen touches Swing, so the event dispatch thread is checked first.
		EventQueueUtilities.ensureEventDispatcherThread();
		mRenameQuickTextScreen.close();
	}

	/**
	 * Static, so the task captures only the persister; its argument is cast to QuickText and
	 * passed to updateItem.
	 */
	private static SimpleNamedTask createRenameQuickTextTask(final CachingPersister quickTextProvider) {
		return new SimpleNamedTask("rename", "quick text") {
			@Override
			public void executeInternal(final Object aQuickText) throws Exception {
				quickTextProvider.updateItem((QuickText) aQuickText);
			}
		};
	}
}
