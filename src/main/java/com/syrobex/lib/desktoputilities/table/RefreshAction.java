/*
 * Table action that asks the current context's TableCallback to refresh results. It is bound to
 * F5, shows the key name in its tooltip and is always enabled.
 */
package com.syrobex.lib.desktoputilities.table;

import com.syrobex.lib.desktoputilities.util.ui.DesktopUtilitiesGuiCache;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

public class RefreshAction extends TableAction {

	public static final String ID = "refreshWorklist";
	/**
	 * The keystroke is built with modifiers 0, which means F5 alone.
	 */
	private static final int REFRESH_KEY = KeyEvent.VK_F5;
	private TableActionContext mContext;

	public RefreshAction()  {
		super(ID);
		putValue(Action.NAME, "Refresh Worklist");
		putValue(Action.SHORT_DESCRIPTION, "Refresh Worklist" + " (" + KeyEvent.getKeyText(REFRESH_KEY) + ")");
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(REFRESH_KEY, 0));
		putValue(Action.SMALL_ICON, DesktopUtilitiesGuiCache.loadImage("refresh.png"));
	}

	@Override
	public void setContext(TableActionContext context) {
		mContext = context;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// setContext must have been called first; with no context this line throws a
		// NullPointerException.
		mContext.getTableCallback().refreshResults();
	}

	@Override
	public void updateState() {
		setEnabled(true);
	}
}
