/*
 * Menu provider that passes only the VIEW3D menu category and VIEW3D toolbar to the held
 * MenuToolbarHandler, returning false for every other category or toolbar.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import javax.swing.JToolBar;

public class View3DMenuProvider extends HelpView
{
	private final MenuToolbarHandler handler;

	public View3DMenuProvider(Viewer viewer, MenuToolbarHandler handler)
	{
		super(viewer.getContext());
		this.handler = handler;
	}

	@Override
	public boolean addMenuItems(MenuType type, MinimalMenuInterface mmi)
	{
		if (type != MenuCategory.VIEW3D)
		{
			return false;
		}
		// The handler's return value is passed back unchanged.
		return handler.addMenuItems(mmi);
	}

	@Override
	public boolean addToolbarItems(ToolBarItem id, JToolBar bar)
	{
		if (id != ToolBarItem.VIEW3D)
		{
			return false;
		}
		return handler.addToolbarItems(bar);
	}

	public MenuToolbarHandler getHandler()
	{
		return handler;
	}
}
