package com.syrobex.rwl.workflow.scanneddoc.ui;

/**
 * The scanned documents of one order and its priors, as shown in the document viewer window.
 */
public interface ScannedDocViewer {

	RenderedComponent getComponent();

	/**
	 * For the viewers built here this is never null; message viewers return NULL_INSTANCE.
	 */
	ScannedDocViewerModel getModel();

	/**
	 * Releases what the viewer holds; it is not shown again afterwards.
	 */
	void dispose();
}
