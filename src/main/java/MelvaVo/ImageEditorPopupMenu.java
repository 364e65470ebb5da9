package MelvaVo;

/**
 * This is the popup menu of the image editor.
 */
public class ImageEditorPopupMenu extends ToolbarPanel
{
	public ImageEditorPopupMenu(ViewerFrame frame, String name)
	{
		super(frame, name);
	}

	/**
	 * Make sure the toolset menu is up to date with options the Viewer
	 * currently supports.
	 */
	@Override
	public void refreshState()
	{
		// A new submenu is created on every refresh, before the old items are removed, so the
		// rebuild below fills the fresh submenu rather than the previous one.
		toolSetName = AppearancePreferenceStore.getPopupMenuMode(viewer.getContext().getDisplaySettings().getPreferenceNode());
		toolSetVisible = viewer.isToolbarVisible();
		toolSetMenu = new ToolSubMenu(toolSetName, true);
		toolSetMenu.setIcon(IconLoader.getIcon("toolbar-16.png"));

		// Clearing first keeps repeated refreshes from duplicating entries.
		this.removeAll();
		refreshItems();
		rebuildToolSet();
	}

	public void refreshItems()
	{
		// no extra items for this menu
	}

	/**
	 * Build the menu items specific to this menu.
	 */
	@Override
	public void createMenuItems()
	{
		// Inherited items are created first; this menu only adds the drag-and-swap item on top.
		super.createMenuItems();
		
		annotationItem = new ActionMenuItem(
				"DRAG-AND-SWAP",
				Hotkey.DRAG_AND_SWAP,
				Messages.localize(
						"ImageEditorPopupMenuControl.DragAndSwap.MenuItem.Label"), 
						IconLoader.getIcon("drag-and-swap.png"),
				0,
				new DragAndSwapAction(viewer)
			);
		
	}
	
	/**
	 * Populate the menubar with the most common menu items. Used when launching
	 * more specialized toolbars.
	 * 
	 * @param insert Indicates if the items go into the tool-set submenu instead of this menu
	 */
	@Override
	public void buildEssentialMenu(boolean insert)
	{
		// The common items come first; the separator and reset item are always appended after
		// them.
		buildMenu(insert);

		
		// Set up additional menu items
		if (insert)
		{
			toolSetMenu.addSeparator();

			// The same target is registered under both the TOOLS and VIEW categories.
			registerMenu(MenuCategory.TOOLS, this.toolSetMenu);
			registerMenu(MenuCategory.VIEW, this.toolSetMenu);

			this.toolSetMenu.add(resetItem);
		}
		else
		{
			addSeparator();

			registerMenu(MenuCategory.TOOLS, this);
			registerMenu(MenuCategory.VIEW, this);

			this.add(resetItem);
		}
	}

	/**
	 * Populate the menubar with all of the available menu items.  Used for
	 * image Viewers.
	 *  
	 */
	@Override
	public void buildCompleteMenu(boolean insert)
	{
		// Pass along the essentials
		buildEssentialMenu(insert);

		// Set up additional menu items
		if (insert)
		{
			// These items follow the essential ones in the same container: the submenu when insert
			// is true, this menu otherwise.
			toolSetMenu.addSeparator();

			toolSetMenu.add(textOverlayItem);
			registerMenu(MenuCategory.IMAGE, this.toolSetMenu);

			toolSetMenu.add(invertItem);
			
			toolSetMenu.addSeparator();

			toolSetMenu.add(flipHorizontalItem);
			toolSetMenu.add(flipVerticalItem);
			toolSetMenu.add(rotateLeftItem);
			toolSetMenu.add(rotateRightItem);
			
			toolSetMenu.addSeparator();
			toolSetMenu.add(headerInfoItem);
		}
		else
		{
			addSeparator();

			add(textOverlayItem);
			registerMenu(MenuCategory.IMAGE, this);

			addSeparator();
			add(invertItem);
			add(flipHorizontalItem);
			add(flipVerticalItem);
			add(rotateLeftItem);
			add(rotateRightItem);

			addSeparator();
			add(headerInfoItem);
		}
	}
}
