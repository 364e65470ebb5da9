/*
 * Builds a toolbar drop-down button for inserting quick texts. Each time the popup opens, it asks
 * the provider for the current quick texts and builds one menu item per quick text; each item's
 * action passes that quick text to the handler. An optional manage action sits at the top of the
 * popup, followed by a separator. The button's own action does nothing, and setEnabled only
 * toggles that action. A static factory turns a repository into a provider that returns the
 * repository's content.
 */
package com.syrobex.lib.desktoputilities.quicktext;

import StringUtilities.StringTrim;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.syrobex.datamodels.worklistcommon.mmr.QuickText;
import com.syrobex.lib.desktoputilities.persistence.Repository;
import com.syrobex.lib.desktoputilities.util.ui.DesktopUtilitiesGuiCache;
import com.syrobex.lib.guiutilities.toolbar.ActionDropDownButton;
import com.syrobex.lib.guiutilities.toolbar.ActionDropDownButton.PopupMenuProvider;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class QuickTextControl {

	/**
	 * Names longer than this are cut with an ellipsis in the menu labels only; the handler still
	 * receives the full quick text.
	 */
	private static final int MAX_QUICKTEXT_NAME_DISPLAY_LENGTH = 30;
	private static final String ICON_NAME = "quickText.png";

	private final QuickTextProvider mQuickTextProvider;
	private final QuickTextHandler mQuickTextHandler;
	private final ActionDropDownButton mDropDownButton;
	private final Action mDropDownButtonAction;
	private final Action mManageQuickTextAction;

	public QuickTextControl(final QuickTextProvider provider, final QuickTextHandler handler) {
		this(null, provider, handler);
	}

	/**
	 * The action may be null, in which case the popup holds only quick text items. A null provider
	 * or handler throws a NullPointerException here.
	 */
	public QuickTextControl(final Action action, final QuickTextProvider provider, final QuickTextHandler handler) {
		Preconditions.checkNotNull(provider);
		Preconditions.checkNotNull(handler);

		mManageQuickTextAction = action;
		mQuickTextProvider = provider;
		mQuickTextHandler = handler;

		mDropDownButtonAction = createDropDownButtonAction();
		mDropDownButton = new ActionDropDownButton(mDropDownButtonAction, createMenuProvider(), true);
		mDropDownButton.setOpaque(false);
		mDropDownButton.setToolTipText("Insert Quick Text");
	}

	public JComponent getComponent() {
		return mDropDownButton;
	}

	public void setEnabled(final boolean enabled) {
		mDropDownButtonAction.setEnabled(enabled);
	}

	private PopupMenuProvider createMenuProvider() {
		return new PopupMenuProvider() {
			@Override
			public JPopupMenu getPopupMenu() {
				// Copied into a new list on every popup request, so the menu reflects the
				// provider's content when it opens. Item order follows the iteration order of the
				// returned set.
				final List<QuickText> quickTexts = Lists.newArrayList(mQuickTextProvider.getQuickTexts());
				final JPopupMenu menu = new JPopupMenu();
				if (mManageQuickTextAction != null) {
					menu.add(new JMenuItem(mManageQuickTextAction));
					menu.addSeparator();
				}
				for (QuickText quickText : quickTexts) {
					menu.add(new JMenuItem(createInsertQuickTextAction(quickText)));
				}
				return menu;
			}
		};
	}

	private Action createInsertQuickTextAction(final QuickText quickText) {
		return new AbstractAction(getQuickTextActionName(quickText)) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// The quick text is the one captured when this menu was built, so the handler
				// receives that exact instance.
				mQuickTextHandler.insertQuickText(quickText);
			}
		};
	}

	private static String getQuickTextActionName(final QuickText quickText) {
		return StringTrim.trimWithEllipsis(quickText.getName(), MAX_QUICKTEXT_NAME_DISPLAY_LENGTH, true);
	}

	private AbstractAction createDropDownButtonAction() {
		// Empty label with only an icon, and the action is empty, so insertion happens only
		// through the popup items.
		return new AbstractAction("", DesktopUtilitiesGuiCache.loadImage(ICON_NAME)) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Do nothing. The popup menu items handle the quick text actions.
			}
		};
	}

	public static QuickTextProvider createQuickTextProvider(final Repository repository) {
		return new QuickTextProvider() {
			@Override
			public Set<QuickText> getQuickTexts() {
				// Reads the repository on every call, so each popup lists whatever the repository
				// holds at that moment.
				return repository.getContent();
			}
		};
	}

	public interface QuickTextProvider {

		/**
		 * Returns a set of quick texts.
		 * 
		 * @return quick texts.
		 */
		Set<QuickText> getQuickTexts();

	}

}
