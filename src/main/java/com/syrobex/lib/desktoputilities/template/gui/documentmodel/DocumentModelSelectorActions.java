/*
 * Wraps the controller's finish and cancel steps in two Swing actions labelled OK and Cancel. Each
 * is built once in the constructor, so every button bound through the getters shares the same
 * action instance.
 */
package com.syrobex.lib.desktoputilities.template.gui.documentmodel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class DocumentModelSelectorActions {
	private final DocumentModelSelectorController mController;

	private final Action mOkAction;
	private final Action mCancelAction;

	public DocumentModelSelectorActions(DocumentModelSelectorController controller) {
		mController = controller;
		mOkAction = createOkAction();
		mCancelAction = createCancelAction();
	}

	public Action getOkAction() {
		return mOkAction;
	}

	public Action getCancelAction() {
		return mCancelAction;
	}

	/**
	 * Needs mController to be assigned already, which the constructor does before it builds either
	 * action.
	 */
	private Action createOkAction() {
		return new AbstractAction("OK") {
			@Override
			public void actionPerformed(final ActionEvent event) {
				mController.finishSelection();
			}
		};
	}
	
	private Action createCancelAction() {
		return new AbstractAction("Cancel") {
			@Override
			public void actionPerformed(final ActionEvent event) {
				mController.cancelSelection();
			}
		};
	}
}
