/*
 * Link menu for a viewer that adds auto and manual linked-stacking choices to the base link items.
 * createActions must run before buildMenu, because it creates the two stacking items that
 * buildMenu adds. The two items share one ButtonGroup and one ViewLinkModeAction, which sets the
 * chosen mode on the viewer host. updateSelection sets each item's checked state from a given link
 * mode.
 */
package MelvaVo;

import GuiUtilities.Util.MinimalJMenuAdaptor;

import Viewer.Session.ViewLinkMode;

import javax.swing.ButtonGroup;

public class ViewLinkMenu extends BaseLinkMenu {

	private LinkModeMenuItem autoLinkedStackingAction;
	private LinkModeMenuItem manualLinkedStackingAction;
	
	
	public ViewLinkMenu(Viewer parent) {
		super(parent);
	}

	@Override
	public void createActions() {
		super.createActions();
		ViewLinkModeAction linkModeAction = new ViewLinkModeAction(((Viewer) getViewer())) {
			@Override
			public void onModeSelected(ViewLinkMode mode) {
				Log.trace(mode.getShortDescription() + " is selected from toolbar dropdown or Tools/Pie menu.");
				viewer.getHost().setLinkMode(mode, true);
			}
		};
		// The item matching the model's current link mode starts selected; when the mode is
		// neither stacking mode, neither item starts selected.
		ViewLinkMode m = ((Viewer) getViewer()).getModel().getLinkMode();
		ButtonGroup bg = new ButtonGroup();
		autoLinkedStackingAction = new LinkModeMenuItem(ViewLinkMode.AUTO_LINKED_STACKING.getActionCommand(),
				Hotkey.AUTO_LINKED_STACKING.getLabel(), ViewLinkMode.AUTO_LINKED_STACKING.getShortDescription(),
				IconLoader.getIcon("auto-linked-stacking.png"), m == ViewLinkMode.AUTO_LINKED_STACKING, linkModeAction);
		manualLinkedStackingAction = new LinkModeMenuItem(ViewLinkMode.MANUAL_LINKED_STACKING.getActionCommand(),
				Hotkey.AUTO_LINKED_STACKING.getLabel(), ViewLinkMode.MANUAL_LINKED_STACKING.getShortDescription(),
				IconLoader.getIcon("linked-stacking.png"), m == ViewLinkMode.MANUAL_LINKED_STACKING, linkModeAction);
		// The ButtonGroup lets only one of the two stacking items be selected at a time.
		bg.add(autoLinkedStackingAction);
		bg.add(manualLinkedStackingAction);
	}
	

	@Override
	public void buildMenu() {
		super.buildMenu();
		// Lets other contributors add items at the top, ahead of the stacking items; the
		// LINK_MENU_END hook below comes before the remaining link-mode items and the options
		// entry.
		getViewer().addMenuOption(MenuCategory.LINK_MENU_START, new MinimalJMenuAdaptor(this), false);
		addSeparator();
		add(autoLinkedStackingAction);
		add(manualLinkedStackingAction);
		addSeparator();
		add(linkItem);
		add(unlinkItem);
		add(linkAllItem);
		add(unlinkAllItem);
		addSeparator();
		add(syncItem);
		
		addSeparator(); 
		add(crossReferenceItem);
		
		addSeparator();
		add(((Viewer) getViewer()).getHost().getGestureHandler().getMenuItem());

		getViewer().addMenuOption(MenuCategory.LINK_MENU_END, new MinimalJMenuAdaptor(this), false);
		addSeparator();
		addLinkModeItems();
		add(optionsItem);
	}


	public void setLinkedStackingEnabled(boolean enable) {
		boolean show = !enable;
		linkingModeItem.setEnabled(show);
		manualLinkedStackingAction.setEnabled(show);
		autoLinkedStackingAction.setEnabled(show);
	}


	private void addLinkModeItems() {
		addRemainingItems();
	}

	public void updateSelection(ViewLinkMode linkMode) {
		manualLinkedStackingAction.setSelected(linkMode == ViewLinkMode.MANUAL_LINKED_STACKING);
		autoLinkedStackingAction.setSelected(linkMode == ViewLinkMode.AUTO_LINKED_STACKING);
	}
		

}
