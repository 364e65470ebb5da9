package com.syrobex.lib.guiutilities.toolbar;

import GuiUtilities.Util.VerticalGridLayout;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPopupMenu;

/**
 * A button for an {@link javax.swing.Action} that shows a popup menu when pressed.
 */
public class ActionDropDownButton extends JButton {
	private final boolean mMenuWraps;
	private final PopupMenuProvider mPopupMenuProvider;

	public ActionDropDownButton(Action action, JPopupMenu menu, boolean menuWrapsIfVerticallyTooBig) {
		this(action, new PopupMenuProvider() {
			// Always returns the same menu instance, so any layout set by wrapping persists
			// between shows.
			private final JPopupMenu mMenu = menu;

			@Override
			public JPopupMenu getPopupMenu() {
				return mMenu;
			}
		}, menuWrapsIfVerticallyTooBig);
	}

	public ActionDropDownButton(Action action, PopupMenuProvider popupMenuProvider, boolean menuWrapsIfVerticallyTooBig) {
		super(action);
		mMenuWraps = menuWrapsIfVerticallyTooBig;
		mPopupMenuProvider = popupMenuProvider;
		initGui();
	}

	public void initGui() {
		setMargin(new Insets(0, 0, 0, 0));
		// Keeps focus where it was when the toolbar button is clicked.
		setRequestFocusEnabled(false);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) { postToolbarMenu(mPopupMenuProvider.getPopupMenu()); }
		});
	}	
	
	public void postToolbarMenu(JPopupMenu menu) {
		// A disabled button still receives mouse events, so this guard stops the menu from
		// opening.
		if (!isEnabled()) { return; }
		if (mMenuWraps) {
			wrapThePopup(menu);
		}
		// Places the menu just below the button. The y value is getHeight() in this
		// button's own coordinates.
		menu.show(this, 0, getHeight());
	}

	private void wrapThePopup(JPopupMenu popup) {
		// Despite its name, this variable holds the full screen height in pixels, and that is what
		// the menu height is compared against.
		int toolbarButtonHeight = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight();
		Dimension toolbarMenuDim = popup.getPreferredSize();

		if (toolbarMenuDim.height <= toolbarButtonHeight) { return; }

		// If the toolbar popup menu will be too tall, make it span multiple columns
		int columns = toolbarMenuDim.height / toolbarButtonHeight + 1;
		// The layout is replaced only when the menu is too tall. Once set, it is never reset to a
		// single column.
		popup.setLayout(new VerticalGridLayout(0, columns));
	}

	public static interface PopupMenuProvider {
		JPopupMenu getPopupMenu();
	}
}
