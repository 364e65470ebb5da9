/*
 * Adds a 3-D cursor command to the viewer's main menu, pie menu, mouse-mode toolbar and mouse-mode
 * action group, all sharing one Action that is bound to the C key and backed by a Cursor3DAction.
 * Construction also registers a tertiary item provider with the viewer state. While the model's
 * 3-D cursor is on, that provider returns one LinkedImageView pairing the view with its data
 * source view, and otherwise an empty list. A "3-D-CURSOR" command closes the tool, and reset
 * reinitialises it.
 */
package MelvaVo;

import GuiUtilities.Util.ActionGroup;
import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;
import GuiUtilities.Util.RadialMenu.MinimalPieMenuInterface;
import GuiUtilities.Util.RadialMenu.PieMenuItem;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.dicomtools.Modality;

import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

public class Cursor3DTool extends HelpView {
	/**
	 * Priority passed when the cursor item provider is registered with the viewer state.
	 */
	private static final int PRIORITY = 100;

	private final Cursor3DAction cursorTool;
	private final Action cursorAction;

	public Cursor3DTool(Viewer viewer) {
		super(viewer.getContext());
		cursorTool = new Cursor3DAction(viewer);
		// cursorTool must be assigned first because the action is built around it.
		cursorAction = createCursorAction();
		viewer.getViewerState().addTertiaryItem(createCursorListener(viewer), PRIORITY);
	}

	@Override
	public boolean addMenuItems(MenuType type, MinimalMenuInterface menu) {
		// Both the main menu and the pie menu type get the plain menu item and report true.
		if (type != MenuCategory.MAIN_MENU && type != MenuCategory.PIE_MENU)
			return false;
		menu.add(wrapMenuItem(cursorAction));
		return true;
	}
	
	@Override
	public void addPieMenuItems(Modality modality, MenuType type, MinimalPieMenuInterface menu) {
		// Pie entries appear only for MR, CT and PT, and only for the pie menu type.
		if (!isVolumeModality(modality) || type != MenuCategory.PIE_MENU) {
			return;
		}
		PieMenuItem item = wrapPieMenuItem(cursorAction);
		item.setPrimary(true);
		menu.add(item);
	}

	private static boolean isVolumeModality(Modality modality) {
		return modality == Modality.MR || modality == Modality.CT || modality == Modality.PT;
	}

	@Override
	public boolean addToolbarItems(ToolBarItem o, JToolBar tb) {
		if (o != ToolBarItem.MOUSE_MODE)
			return false;
		tb.add(wrapToolBarButton(cursorAction));
		return true;
	}

	@Override
	public boolean addActions(InputModeType o, ActionGroup a) {
		if (o != InputModeType.MOUSE_MODE)
			return false;
		a.add(cursorAction);
		return true;
	}

	@Override
	public void onActivate(boolean o) {
		// Enabling or disabling the shared action updates every menu, toolbar and action group
		// that wraps it.
		cursorAction.setEnabled(o);
	}

	@Override
	public boolean handleCommand(String action, boolean o) {
		if ("3D-CURSOR".equals(action)) {
			cursorTool.closeTool();
			return true;
		}
		return false;
	}

	private Action createCursorAction() {
		// The key stroke is plain C with no modifiers; cursorTool handles the action.
		return ActionBuilder.createNamedAction("3D-CURSOR", "3-D cursor", IconLoader
				.getIcon("cursor3d.png"), null, KeyStroke.getKeyStroke(
				KeyEvent.VK_C, 0), Boolean.FALSE, cursorTool);
	}

	private ImageItemProvider createCursorListener(final Viewer viewer) {
		return new ImageItemProvider() {

			@Override
			public List getItems(ImageView view) {
				// Returning an empty list when the 3-D cursor is off means no linked overlay is
				// drawn.
				if (!viewer.getModel().is3dCursor())
					return Collections.emptyList();
				ImageView source = ImageView.getDataSourceFor(view);
				return Collections.singletonList(new LinkedImageView(view,
						source));
			}
		};
	}

	public void reset() {
		cursorTool.initTools();
	}
}
