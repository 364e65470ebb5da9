/*
 * A viewer that only shows a fixed message, optionally with an icon; it holds nothing to release,
 * and its model ignores order selection.
 */
package com.syrobex.rwl.workflow.scanneddoc.ui;

import com.syrobex.rwl.documentviewer.ui.MessageComponent;

import javax.swing.Icon;

public class DefaultScannedDocViewerBuilderMessageBasedScannedDocViewer implements ScannedDocViewer {

	private final RenderedComponent mComponent;

	public DefaultScannedDocViewerBuilderMessageBasedScannedDocViewer(String message) {
		this(message, null);
	}

	public DefaultScannedDocViewerBuilderMessageBasedScannedDocViewer(String message, Icon icon) {
		mComponent = new MessageComponent(message, icon);
	}

	@Override
	public RenderedComponent getComponent() {
		return mComponent;
	}

	@Override
	public void dispose() {
		// nothing to do, no resources.
	}

	@Override
	public ScannedDocViewerModel getModel() {
		// This is the shared do-nothing model, so selecting an order changes nothing.
		return ScannedDocViewerModel.NULL_INSTANCE;
	}

}
