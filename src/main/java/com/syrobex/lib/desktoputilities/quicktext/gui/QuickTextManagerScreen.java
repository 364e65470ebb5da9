/*
 * Lets action classes close the manager dialog, filter its table, read its selection and overlay a
 * glass pane.
 */
package com.syrobex.lib.desktoputilities.quicktext.gui;

import com.syrobex.datamodels.worklistcommon.mmr.QuickText;

import java.awt.Component;

import javax.swing.JDialog;

public interface QuickTextManagerScreen {

	void close();

	void showPublic();

	void showPrivate();

	void showAll();
	
	QuickText getSelectedQuickText();

	JDialog getComponent();

	void setGlassPaneVisible(Component component, boolean visible);
}
