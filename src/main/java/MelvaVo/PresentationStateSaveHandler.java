/*
 * The save action's enabled state combines three inputs: the activation flag from onActivate, a
 * pending flag, and, on image view selection events, whether the viewer has an active order. The
 * pending flag is set when a save reports that it is still running and is cleared by the manager's
 * completion callback. The menu item, toolbar button and view overlay are added only when the
 * presentation state settings service allows saving.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;
import GuiUtilities.Util.MenuType;
import GuiUtilities.Util.MinimalMenuInterface;

import Viewer.Gui.ViewingArea.ImageView;

import com.google.common.collect.ImmutableList;

import java.awt.event.ActionEvent;
import java.util.EventObject;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JToolBar;

/**
 * Provides the menu, menu item, toolbar button and view overlay used to save
 * presentation states for a viewer.
 */
public class PresentationStateSaveHandler extends HelpView
{
	/**
	 * Created with the completion callback that clears pending; other code reaches it through the
	 * static getPresentationManager.
	 */
	private final PresentationStateManager presentationManager;

	public static final String SAVE_LABEL = "Save Presentation State";

	private static final ImageIcon SAVE_ICON = IconLoader.getIcon("save-presentation.png");

	private final Action saveAction;

	private final EventListener enabledListener;

	private final ArcOverlayPainter stateSaver;

	/**
	 * Starts false, so the action stays disabled until onActivate(true) is called.
	 */
	private boolean enabled = false;

	private boolean pending = false;

	private final JMenu menu;

	public PresentationStateSaveHandler(Viewer viewer)
	{
		super(viewer.getContext());
		this.presentationManager = new PresentationStateManager(viewer, createCompletionCallback());
		this.menu = PresentationMenus.create(presentationManager);

		this.saveAction = ActionBuilder.createAction("save-presentation", SAVE_LABEL, SAVE_ICON,
			Integer.valueOf(80), null, createSaveHandler());
		// Must follow the creation of saveAction, which setPending dereferences; with enabled
		// still false, this leaves the action disabled.
		setPending(false);
		this.enabledListener = createEnabledListener(viewer);
		// Image view events enable or disable the action based on whether the viewer has an
		// order, while also respecting the enabled and pending flags.
		viewer.addEventListener(ImageViewSelectedEvent.class, enabledListener);
		this.stateSaver = new ArcOverlayPainter(viewer);
	}

	@Override
	public void onUpdate(MenuBarBase args)
	{
		args.getMenuBar().add(menu);
	}

	public boolean addMenuItems(MenuType type, MinimalMenuInterface mmi)
	{
		if (!getPresentationFeature().canSavePresentationState())
		{
			return false;
		}
		// Only the FILE menu category gets the save item; any other category returns false.
		if (type == MenuCategory.FILE)
		{
			mmi.add(createMenuItem(saveAction));
			return true;
		}
		return false;
	}

	public void onViewAttached(ImageView imageView)
	{
		if (!getPresentationFeature().canSavePresentationState())
		{
			return;
		}
		Attributes annoModel = imageView.getAnnotationModel();
		annoModel.addOverlayLayer(stateSaver.createPainter(imageView));
	}

	public boolean addToolbarItems(ToolBarItem id, JToolBar bar)
	{
		if (getPresentationFeature().canSavePresentationState() && id == ToolBarItem.PACS)
		{
			bar.add(createToolbarButton(saveAction));
			return true;
		}
		return false;
	}

	@Override
	public void onActivate(boolean val)
	{
		enabled = val;
		// Re-applies the current pending flag so the action's enabled state reflects the new
		// activation value.
		setPending(pending);
		menu.setEnabled(val);
	}

	public ImmutableList getMenuItems()
	{
		return ImmutableList.of(PresentationStatePreferences
			.createPreferencePane(getPresentationFeature()));
	}

	public static PresentationStateManager getPresentationManager(Viewer viewer)
	{
		PresentationStateSaveHandler handler = (PresentationStateSaveHandler)viewer
			.findComponentOfType(PresentationStateSaveHandler.class);
		if (handler == null)
		{
			// Null when the viewer has no handler of this type.
			return null;
		}
		return handler.presentationManager;
	}

	private EventListener createEnabledListener(final Viewer viewer)
	{
		return new EventListener()
		{
			public void eventReceived(EventObject e)
			{
				// This check also requires an active order, which setPending does not look at.
				boolean val = PresentationStateSaver.hasActiveOrder(viewer)
					&& PresentationStateSaveHandler.this.enabled
					&& !PresentationStateSaveHandler.this.pending;
				getSaveAction(PresentationStateSaveHandler.this).setEnabled(val);
			}
		};
	}

	private ActionEventHandler createSaveHandler()
	{
		return new ActionEventHandler()
		{
			public void handle(ActionEvent e)
			{
				Viewer viewer = EventSources.getWindowFrom(e);
				// A true result means the save is still running: the action stays disabled until
				// the completion callback resets pending.
				boolean pending = getPresentationManager(viewer).savePresentations(
					PresentationStateSaver.getOrderId(viewer), false, false);
				if (pending)
				{
					updatePending(PresentationStateSaveHandler.this, true);
				}
			}
		};
	}

	private void setPending(boolean val)
	{
		pending = val;
		// The action is enabled only when activated and not pending; for example, enabled true
		// with pending true disables it.
		boolean disabled = !enabled || pending;
		saveAction.setEnabled(!disabled);
	}

	private Runnable createCompletionCallback()
	{
		return new Runnable()
		{
			public void run()
			{
				updatePending(PresentationStateSaveHandler.this, false);
			}
		};
	}

	private PresentationStateSettings getPresentationFeature()
	{
		return getContext().getService(
			PresentationStateSettings.class);
	}

	public static Action getSaveAction(PresentationStateSaveHandler presentationStateSaveHandler)
	{
		return presentationStateSaveHandler.saveAction;
	}

	public static void updatePending(PresentationStateSaveHandler presentationStateSaveHandler,
			boolean val)
	{
		presentationStateSaveHandler.setPending(val);
	}
}
