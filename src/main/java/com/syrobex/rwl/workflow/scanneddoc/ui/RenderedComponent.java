package com.syrobex.rwl.workflow.scanneddoc.ui;

import javax.swing.JComponent;

/**
 * Something shown in the document viewer window.
 */
public interface RenderedComponent {

	/**
	 * Implementations may return the same component on every call.
	 */
	JComponent getComponent();
}
