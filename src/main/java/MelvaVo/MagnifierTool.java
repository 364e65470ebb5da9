/*
 * Provides a toggle tool that shows a magnified view of the data under the pointer. One toggle
 * Action, with a MagnifierGlassAction as its handler, is shared by the context and pie menus, the
 * toolbar, the mouse-mode action group and the G key. onActivate enables or disables that action.
 * While the action is both enabled and selected, a provider registered with the viewer's image
 * item registry gives each image view an annotation layer. The MAG-GLASS command activates the
 * mouse handler directly.
 */
package MelvaVo;

import GuiUtilities.Util.ActionGroup;
import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;
import GuiUtilities.Util.RadialMenu.MinimalPieMenuInterface;
import GuiUtilities.Util.RadialMenu.PieMenuItem;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

/**
 * This tool shows a "zoomed in" view of the data under the pointer.
 */
public class MagnifierTool extends HelpView {

	public static final String MAG_GLASS_NAME = "MAG-GLASS";
	public static final String MAG_GLASS_KEY = "MagGlassKey";
	/**
	 * Priority given to the provider when it is registered with the image item registry.
	 */
	private static final int PRIORITY = 200;
	
	private final PreferenceNodeInterface preferences;
	private final Action action;
	private final MagnifierGlassAction mouseHandler;

	public MagnifierTool(Viewer viewer) {
		super(viewer.getContext());

		// The handler must exist before createAction runs, because the toggle action is built
		// around it.
		mouseHandler = new MagnifierGlassAction(viewer);
		action = createAction();

		// This preferences node is handed to each MagnifierSource the provider creates.
		preferences = getContext().getPreferenceNodeManager("/Gui/Tools");
		
		// Register the view listener
		viewer.getImageItemRegistry().addProvider(createViewListener(),
				PRIORITY);
	}

	private ImageItemProvider createViewListener() {
		// Add the layer to each image view
		return new ImageItemProvider() {
			@Override
			public List getItems(ImageView imageView) {
				// When the tool is off, this provider adds nothing to the view.
				if(!isSelected())
					return Collections.emptyList();
				
				// Reuse an existing layer
				AnnotationLayer layer = ImageViewUtilities.findAnnotationLayer(imageView);
				
				// Create and configure a new layer
				if (layer == null) {
					// A new layer with a MagnifierSource is built only when the view has no
					// annotation layer yet.
					layer = new AnnotationLayer(new MagnifierSource(imageView, preferences));
				}
				
				// Return the layer
				return Collections.singletonList(layer);
			}
		};
	}

	private boolean isSelected() {
		// Both conditions must hold, so a disabled tool counts as unselected even if its toggle
		// state is on.
		return action.isEnabled() && action.getValue(Action.SELECTED_KEY).equals(true);
	}

	@Override
	public boolean addMenuItems(MenuType menuType, MinimalMenuInterface menu) {
		// Only context and pie menus get the item; for any other menu type, false signals that
		// nothing was added.
		if (menuType != MenuCategory.CONTEXT_MENU && menuType != MenuCategory.PIE_MENU) {
			return false;
		}
		menu.add(createMenuItem(action));
		return true;
	}

	@Override
	public void addPieMenuItems(Modality modality, MenuType pieMenuType, MinimalPieMenuInterface pieMenu) {
		if (pieMenuType == MenuCategory.PIE_MENU) {
			final PieMenuItem item = wrapPieMenuItem(action);
			// For XA, CR, DX and MG the item is marked primary; for other modalities it is still
			// added, but not as primary.
			if (modality == Modality.XA || modality == Modality.CR || modality == Modality.DX || modality == Modality.MG)
				item.setPrimary(true);
			pieMenu.add(item);
		}
	}
	
	@Override
	public boolean addToolbarItems(ToolBarItem pos, JToolBar toolbar) {
		// The button goes only into the MOUSE_MODE_STACKING_WL toolbar slot.
		if (pos == ToolBarItem.MOUSE_MODE_STACKING_WL) {
			toolbar.add(createToolBarButton(action));
			return true;
		}
		return false;
	}

	@Override
	public boolean addActions(InputModeType inputMode, ActionGroup actionGroup) {
		if (inputMode == InputModeType.MOUSE_MODE) {
			actionGroup.add(action);
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public boolean handleCommand(String command, boolean scheduled) {
		// The command must match MAG_GLASS_NAME exactly, including case.
		if (MAG_GLASS_NAME.equals(command)) {
			mouseHandler.activate();
			return true;
		}
		return false;
	}

	private Action createAction() {
		// Pressing the plain G key, with no modifiers, toggles the tool.
		return ActionBuilder.createToggleAction(
				MAG_GLASS_NAME,
				"Magnification Glass",
				IconLoader.getIcon("magGlass.png"),
				null,
				KeyStroke.getKeyStroke(KeyEvent.VK_G, 0),
				mouseHandler);
	}
	
	/**
	 * Only the first annotation layer is checked: the result is true when its source has a
	 * magnifier and is active, and false for views with no annotation layer.
	 */
	public static boolean hasMagnifierOverlay(ImageView imageView) {
		List<AnnotationLayer> annotationLayers = imageView.getLayersOfType(AnnotationLayer.class);
		if (!annotationLayers.isEmpty()) {
			AnnotationLayer layer = annotationLayers.get(0);
			return layer.getSource().getMagnifier() != null && layer.getSource().isActive();
		}
		return false;
	}

	@Override
	public void onActivate(boolean activate) {
		// The enabled state feeds isSelected, so deactivating the tool also stops the provider
		// from adding layers.
		action.setEnabled(activate);
	}

}
