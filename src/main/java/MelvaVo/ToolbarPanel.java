/*
 * Abstract popup menu for an image viewer. It creates its image-manipulation menu items once and
 * lays them out into one of three tool sets. The constructor creates every item through
 * createMenuItems and then applies font and icon scaling. Subclasses supply refreshState and the
 * essential and complete layouts, while buildMenu provides the minimum one. rebuildToolSet picks
 * the layout by the toolSetName string and, when toolSetVisible is set, places it inside
 * toolSetMenu, which is not created here and must be assigned before a visible tool set is built.
 * Each show refreshes item state and the look and feel before displaying.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import com.google.common.collect.Lists;
import com.syrobex.lib.guiutilities.resolutionmanager.ResolutionManager;

import java.awt.Component;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public abstract class ToolbarPanel extends JPopupMenu implements MinimalMenuInterface
{
	/**
	 * Labels are localized once, when the class loads.
	 */
	private static final String HEADER_INFO_LABEL = Messages.localize("PopupMenuControl.HeaderInfo.MenuItem.Label");
	private static final String RESET_LABEL = Messages.localize("PopupMenuControl.Reset.MenuItem.Label");
	private static final String ROTATE_RIGHT_LABEL = Messages.localize("PopupMenuControl.RotateRight.MenuItem.Label");
	private static final String ROTATE_LEFT_LABEL = Messages.localize("PopupMenuControl.RotateLeft.menuItem.Label");
	private static final String FLIP_VERTICAL_LABEL = Messages.localize("PopupMenuControl.FlipVertically.MenuItem.Label");
	private static final String FLIP_HORIZONTAL_LABEL = Messages.localize("PopupMenuControl.FlipHorizontally.MenuItem.Label");
	private static final String INVERT_LABEL = Messages.localize("PopupMenuControl.Invert.MenuItem.Label");
	private static final String TEXT_OVERLAY_LABEL = Messages.localize("PopupMenuControl.TextOverlay.MenuItem.Label");
	private static final String PAN_LABEL = Messages.localize("PopupMenuControl.Pan.MenuItem.Label");
	private static final String ZOOM_LABEL = Messages.localize("PopupMenuControl.Zoom.MenuItem.Label");
	private static final String WINDOW_LEVEL_LABEL = Messages.localize("PopupMenuControl.WindowLevel.MenuItem.Label");
	private static final String REVERSE_SORT_LABEL = Messages.localize("PopupMenuControl.ReverseSort.MenuItem.Label");
	private static final String STACK_LABEL = Messages.localize("PopupMenuControl.Stack.MenuItem.Label");
	/**
	 * Public fields are set and read by subclasses and callers; toolSetName and toolSetVisible
	 * select and place the layout in rebuildToolSet.
	 */
	public ToolContext viewer;
	public ToolSubMenu toolSetMenu;
	public ActionMenuItem stackItem;
	public ActionMenuItem windowLevelItem;
	public ActionMenuItem zoomItem;
	public ActionMenuItem panItem;
	public ActionMenuItem annotationItem;
	public ActionMenuItem textOverlayItem;
	public ActionMenuItem flipHorizontalItem;
	public ActionMenuItem flipVerticalItem;
	public ActionMenuItem rotateRightItem;
	public ActionMenuItem rotateLeftItem;
	public ActionMenuItem invertItem;
	public ActionMenuItem resetItem;
	public ActionMenuItem headerInfoItem;
	public String toolSetName;
	public boolean toolSetVisible;

	/**
	 * Submenu that also implements MinimalMenuInterface, so it can be registered with the viewer;
	 * the boolean is JMenu's tear-off flag.
	 */
	protected static class ToolSubMenu extends JMenu implements MinimalMenuInterface
	{
		public ToolSubMenu(String s, boolean b)
		{
			super(s, b);
		}
	}
	/**
	 * Extra items from ToolbarItemFactory; their enabled state follows the model together with the
	 * stack and reverse-sort items.
	 */
	private final List extraItems = Lists.newArrayList();
	private JCheckBoxMenuItem reverseSortItem;

	public ToolbarPanel(ToolContext viewer, String pWindowName)
	{
		super(pWindowName);
		this.viewer = viewer;
		createMenuItems();
		ResolutionManager.manageFontAndIconSize(this);
	}

	abstract public void refreshState();

	abstract public void buildEssentialMenu(boolean addToViewer);

	abstract public void buildCompleteMenu(boolean addToViewer);

	/**
	 * Items are created here only; buildMenu and the subclass layouts just add them to containers.
	 */
	public void createMenuItems()
	{
		// The stack item reuses the model's existing stack action, while every other item gets a
		// new action bound to the viewer. The two flip items each get their own FlipAction
		// instance, and the two rotate items their own RotateAction.
		StackAction singleStackAction = viewer.getModel().getStackAction();
		stackItem = new ActionMenuItem("STACK", Hotkey.STACK, STACK_LABEL, IconLoader.getIcon("stack.png"), 0, singleStackAction);
		// addAll appends, so calling createMenuItems again adds the factory's extra items a second
		// time.
		extraItems.addAll(ToolbarItemFactory.getExtraItems());
		reverseSortItem = new JCheckBoxMenuItem(ToolbarItemFactory.getReverseSortLabel(REVERSE_SORT_LABEL, viewer));
		windowLevelItem = new ActionMenuItem("WINDOW-LEVEL", Hotkey.WINDOW_LEVEL, WINDOW_LEVEL_LABEL, IconLoader.getIcon("windowlevel.png"), 0, new WindowLevelAction(viewer));
		zoomItem = new ActionMenuItem("ZOOM", Hotkey.ZOOM, ZOOM_LABEL, IconLoader.getIcon("zoom.png"), 0, new ZoomAction(viewer));
		panItem = new ActionMenuItem("PAN", Hotkey.PAN, PAN_LABEL, IconLoader.getIcon("pan.png"), 0, new PanAction(viewer));
		textOverlayItem = new ActionMenuItem("TEXT-OVERLAY", Hotkey.OVERLAY, TEXT_OVERLAY_LABEL, IconLoader.getIcon("text-overlay.png"), 0,
				new TextOverlayAction(viewer));
		invertItem = new ActionMenuItem("INVERT", Hotkey.INVERT, INVERT_LABEL, IconLoader.getIcon("invert.png"), 0, new InvertAction(viewer));
		flipHorizontalItem = new ActionMenuItem("FLIP-HORIZONTAL", Hotkey.FLIP_HORIZONTAL, FLIP_HORIZONTAL_LABEL, IconLoader.getIcon("flip-horizontally.png"),
				0, new FlipAction(viewer));
		flipVerticalItem = new ActionMenuItem("FLIP-VERTICAL", Hotkey.FLIP_VERTICAL, FLIP_VERTICAL_LABEL, IconLoader.getIcon("flip-vertically.png"),
				0, new FlipAction(viewer));
		rotateLeftItem = new ActionMenuItem("ROTATE-LEFT-90", Hotkey.ROTATE_LEFT, ROTATE_LEFT_LABEL, IconLoader.getIcon("rotate-left-90.png"), 0,
				new RotateAction(viewer));
		rotateRightItem = new ActionMenuItem("ROTATE-RIGHT-90", Hotkey.ROTATE_RIGHT, ROTATE_RIGHT_LABEL, IconLoader.getIcon("rotate-right-90.png"),
				0, new RotateAction(viewer));
		resetItem = new ActionMenuItem("RESET-IMAGE", Hotkey.RESET, RESET_LABEL, IconLoader.getIcon("reset-image.png"), 0, new ResetImageAction(
				viewer));
		headerInfoItem = new ActionMenuItem("HEADER-INFO", Hotkey.HEADER_INFO, HEADER_INFO_LABEL, IconLoader.getIcon("headerinfo.png"), 0,
				new HeaderInfoAction());
	}

	@Override
	public void show(Component invoker, int x, int y)
	{
		// Runs on every show: subclass state first, then the enabled flags, so the enabled rule
		// wins for the items it covers.
		refreshItems();
		// Reapplies the current look and feel to the whole menu tree before display.
		SwingUtilities.updateComponentTreeUI(this);
		super.show(invoker, x, y);
	}

	public void rebuildToolSet()
	{
		// Nothing is built when the model has no series. An unrecognised toolSetName builds no
		// layout, but a visible toolSetMenu is still added.
		if (viewer.getModel().hasSeries())
		{
			// For example, "Essential Tool Set" with toolSetVisible true fills toolSetMenu through
			// buildEssentialMenu, and the menu is then added to this popup.
			if (toolSetName.equals("Minimum Tool Set"))
			{
				buildMenu(toolSetVisible);
			} else if (toolSetName.equals("Essential Tool Set"))
			{
				buildEssentialMenu(toolSetVisible);
			} else if (toolSetName.equals("Complete Tool Set"))
			{
				buildCompleteMenu(toolSetVisible);
			}
			if (toolSetVisible)
			{
				// Added after it is filled, so the popup shows the whole tool set as one submenu
				// entry.
				this.add(toolSetMenu);
			}
		}
	}

	public void registerMenu(MenuType menuType, MinimalMenuInterface menuItem)
	{
		// The two-argument form always adds the menu to the viewer.
		registerMenu(menuType, menuItem, true);
	}

	public void registerMenu(MenuType menuType, MinimalMenuInterface menuItem, boolean addToViewer)
	{
		this.viewer.addMenuOption(menuType, menuItem, addToViewer);
	}

	private void refreshItems()
	{
		refreshState();
		updateEnabledState();
	}

	/**
	 * Only the stack, extra and reverse-sort items follow isHandlingEnabled. The other items keep
	 * whatever refreshState set.
	 */
	private void updateEnabledState()
	{
		boolean controlsEnabled = viewer.getModel().isHandlingEnabled();
		stackItem.setEnabled(controlsEnabled);
		for (Iterator iterator = extraItems.iterator(); iterator.hasNext();)
		{
			JMenuItem item = (JMenuItem) iterator.next();
			item.setEnabled(controlsEnabled);
		}
		reverseSortItem.setEnabled(controlsEnabled);
	}

	public void buildMenu(boolean addToViewer)
	{
		// With addToViewer true, the items go into toolSetMenu; otherwise they go straight into
		// this popup.
		JComponent parentComponent = addToViewer ? this.toolSetMenu : this;
		// The stack, extra and reverse-sort items appear only once the viewer reports isViewerReady().
		if (viewer.isViewerReady())
		{
			addItem(parentComponent, stackItem);
			addSeparatorTo(parentComponent);
			for (Iterator iterator = extraItems.iterator(); iterator.hasNext();)
			{
				JMenuItem item = (JMenuItem) iterator.next();
				addItem(parentComponent, item);
			}
			addItem(parentComponent, reverseSortItem);
			ToolbarItemFactory.attachReverseSort(extraItems, reverseSortItem);
			addSeparatorTo(parentComponent);
		}
		// Registration falls between the conditional block and the fixed items. The cast holds
		// because both ToolSubMenu and this class implement MinimalMenuInterface.
		this.registerMenu(MenuCategory.TOOLBAR, (MinimalMenuInterface) parentComponent);
		addItem(parentComponent, windowLevelItem);
		addSeparatorTo(parentComponent);
		addItem(parentComponent, zoomItem);
		addItem(parentComponent, panItem);
		addSeparatorTo(parentComponent);
		addItem(parentComponent, annotationItem);
	}

	/**
	 * Accepts any component but adds only to popup menus and menus; any other parent gets nothing.
	 */
	static public void addItem(Component parent, JComponent item)
	{
		if (parent instanceof JPopupMenu)
		{
			((JPopupMenu) parent).add(item);
		} else if (parent instanceof JMenu)
		{
			((JMenu) parent).add(item);
		}
	}

	/**
	 * Same dispatch for separators; other component types get no separator.
	 */
	static public void addSeparatorTo(Component component)
	{
		if (component instanceof JPopupMenu)
		{
			((JPopupMenu) component).addSeparator();
		} else if (component instanceof JMenu)
		{
			((JMenu) component).addSeparator();
		}
	}
}
