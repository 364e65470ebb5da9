/*
 * Plugs a "CAD Marks" toggle into the viewer. One Action, built once per instance, is shared by
 * the context and view menus, the MG context pie menu and the overlay toolbar. Firing it refreshes
 * this instance's ViewerEventController, which is built from the viewer and that same action. The
 * activation state is mirrored onto the action's enabled flag.
 */
package MelvaVo;

import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;
import GuiUtilities.Util.RadialMenu.MinimalPieMenuInterface;
import GuiUtilities.Util.RadialMenu.PieMenuItem;

import com.syrobex.lib.dicomtools.Modality;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

public class CadPluginInstance extends HelpView
{
	private static final String MENU_NAME = "CAD Marks";
	private static final String TOOLTIP = "Toggle CAD Marks";
	private static final ImageIcon ICON = IconLoader.getIcon("cad-marks.png");

	/**
	 * Field initializers run before the constructor body, so the action exists when the controller
	 * is built from it. The action looks up the controller only when it is fired, and by then the
	 * controller is set.
	 */
	private final Action cadMarksAction = createAction();
	private final ViewerEventController cadMarksController;

	public CadPluginInstance(final Viewer viewer)
	{
		super(viewer.getContext());
		cadMarksController = new ViewerEventController(viewer, cadMarksAction);
	}

	private Action createAction()
	{
		final OsxAwareAction action = new OsxAwareAction()
		{
			@Override
			public void executeAction(final ActionEvent event)
			{
				controllerOf(CadPluginInstance.this).refresh();
			}
		};
		// The menu name and the action text are the same label. The accelerator is the
		// numeric-keypad multiply key with no modifiers.
		return ActionBuilder.createAction(MENU_NAME, MENU_NAME, TOOLTIP, ICON, null,
				(KeyStroke) KeyStroke.getAWTKeyStroke(KeyEvent.VK_MULTIPLY, 0), false, action);
	}

	public ViewerEventController getController()
	{
		return cadMarksController;
	}

	@Override
	public boolean addMenuItems(final MenuType menuType, final MinimalMenuInterface menu)
	{
		// Returns true only when the item was added, so callers can tell which menu types received
		// it.
		if (menuType != MenuCategory.CONTEXT_MENU && menuType != MenuCategory.VIEW_MENU)
			return false;
		menu.add(createMenuItem(cadMarksAction));
		return true;
	}

	@Override
	public void addPieMenuItems(final Modality modality, final MenuType menuType, final MinimalPieMenuInterface menu)
	{
		if (modality != Modality.MG || menuType != MenuCategory.CONTEXT_MENU)
			return;
		final PieMenuItem item = wrapPieMenuItem(cadMarksAction);
		// Marked primary, and only for MG images in the context menu.
		item.setPrimary(true);
		menu.add(item);
	}

	@Override
	public boolean addToolbarItems(final ToolBarItem toolBarItem, final JToolBar toolBar)
	{
		if (toolBarItem != ToolBarItem.OVERLAY)
			return false;
		toolBar.add(createToolbarButton(cadMarksAction));
		return true;
	}

	@Override
	public void onActivate(final boolean active)
	{
		cadMarksAction.setEnabled(active);
	}

	public static ViewerEventController controllerOf(final CadPluginInstance cadPlugin)
	{
		return cadPlugin.cadMarksController;
	}
}
