/*
 * Provides a toolbar button and a Ctrl+Shift+S shortcut that switch super-series stacking on and
 * off for the viewer's selected film box, passing the work to a SuperSeriesController. View and
 * image-change events recompute whether stacking is allowed and whether it is active, and switch
 * stacking off once it is no longer allowed. Workflow events clear the toggle and disable it. The
 * shortcut fires on key release and only while the toggle action is enabled.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.dicomtools.SeriesSplittingPolicies;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.EventObject;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

public class SuperSeriesToggle extends HelpView
{
	private static final String TOGGLE_NAME = "Toggle Super Series"; //$NON-NLS-1$
	private static final String TOGGLE_TOOLTIP = "Toggle Super Series Stacking (Ctrl+Shift+S)"; //$NON-NLS-1$
	private static final String TOGGLE_ICON = "super-series.png"; //$NON-NLS-1$

	private final Action toggleAction;

	private final EventListener stackingListener;
	private final EventListener resetListener;

	private final KeyListener keyListener;
	private final SuperSeriesSupport seriesStacker;

	public SuperSeriesToggle(final Viewer viewer)
	{
		super(viewer.getContext());
		seriesStacker = new SuperSeriesController(viewer);

		toggleAction = createToggleAction(viewer);

		stackingListener = new EventListener()
		{
			public void eventReceived(final EventObject e)
			{
				updateState(viewer.getSelectedFilmBox());
			}
		};
		resetListener = createResetListener();

		// The same listener handles view and image-changed events, each time re-evaluating
		// whichever film box is selected at that moment.
		viewer.addEventListener(ViewEvent.class, stackingListener);
		viewer.addEventListener(ImageViewImageChangedEvent.class, stackingListener);
		// A workflow event resets the toggle to unselected and disabled without calling the
		// controller.
		viewer.addEventListener(WorkflowEvent.class, resetListener);
		keyListener = createKeyListener(viewer);
	}

	/** {@inheritDoc} */
	@Override
	public boolean addToolbarItems(final ToolBarItem section, final JToolBar toolbar)
	{
		// Only the STACKING toolbar section gets the button; false is returned when nothing was
		// added.
		if (section != ToolBarItem.STACKING)
		{
			return false;
		}

		toolbar.add(wrapToolbarButton(toggleAction));
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public void onSessionChange(final KeyBindingRegistry registry)
	{
		// Binds the shortcut in the registry that is supplied on a session change.
		registry.addKeyBinding(getToggleKeyStroke(), keyListener);
	}

	public SuperSeriesSupport getSeriesStacker()
	{
		return seriesStacker;
	}

	private void stackSeries(final Viewer viewer)
	{
		final FilmBox filmBox = viewer.getSelectedFilmBox();
		// With no selected film box there is nothing to toggle.
		if (filmBox == null) {
			return;
		}
		seriesStacker.toggleSuperSeries(filmBox);
	}

	public void updateState(final FilmBox filmBox)
	{
		final boolean isEnabled = isStackable(filmBox);
		toggleAction.setEnabled(isEnabled);
		// The selected state mirrors the controller, so the button shows whether this film box is
		// currently stacked.
		toggleAction.putValue(Action.SELECTED_KEY, seriesStacker.isSuperSeries(filmBox));

		// A film box that is still stacked but can no longer be stacked has its stacking switched
		// off.
		if (!isEnabled && seriesStacker.isSuperSeries(filmBox))
		{
			seriesStacker.toggleSuperSeries(filmBox);
		}
	}

	private boolean isStackable(final FilmBox filmBox)
	{
		if (filmBox == null)
		{
			return false;
		}

		final ImageView view = filmBox.getCurrentView();
		// Stacking is refused until the render pipeline is ready, for views that can be
		// volume-reformatted, and for modalities that want single-image datasets under a splitting
		// policy built with both flags false.
		if (!view.getRenderContext().isPipelineReady())
		{
			return false;
		}

		if (VolumeReformatController.canReformat(view))
		{
			return false;
		}

		return !Modality.wantsSingleImageDatasets(
				ImageSeriesUtils.getModality(view.getDataset(), true),
				SeriesSplittingPolicies.newSeriesSplittingPolicy(false, false)
		);
	}

	private Action createToggleAction(final Viewer viewer)
	{
		final ActionEventHandler onClick = new ActionEventHandler()
		{
			public void handle(final ActionEvent e)
			{
				stackSeries(viewer);
			}
		};

		final KeyStroke keyStroke = getToggleKeyStroke();
		final ImageIcon superIcon = IconLoader.getIcon(TOGGLE_ICON);
		final Action toggleAction = ActionBuilder.createAction(
				TOGGLE_NAME,
				TOGGLE_NAME,
				TOGGLE_TOOLTIP,
				superIcon,
				null,
				keyStroke,
				onClick
		);
		// Starts disabled until a view or image-changed event enables it.
		toggleAction.setEnabled(false);
		return toggleAction;
	}

	private static KeyStroke getToggleKeyStroke()
	{
		// The final true makes the stroke match a key release rather than a press.
		return KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, true);
	}

	// Toggles stacking on key release while the toggle action is enabled.
	private KeyListener createKeyListener(final Viewer viewer)
	{
		return new KeyAdapter()
		{
			public void keyReleased(final KeyEvent e)
			{
				final Action toggleAction = getToggleAction(SuperSeriesToggle.this);
				// The shortcut obeys the same enabled state as the button, so it is ignored while
				// stacking is not allowed.
				if (toggleAction.isEnabled())
				{
					stackSeries(viewer);
				}
			}
		};
	}

	private EventListener createResetListener()
	{
		return new EventListener()
		{
			public void eventReceived(final EventObject e)
			{
				getToggleAction(SuperSeriesToggle.this).putValue(Action.SELECTED_KEY, false);
				getToggleAction(SuperSeriesToggle.this).setEnabled(false);
			}
		};
	}

	// Accessors used by the anonymous inner classes.

	public static void stackSeries(final SuperSeriesToggle superSeriesToggle, final Viewer viewer)
	{
		superSeriesToggle.stackSeries(viewer);
	}

	public static Action getToggleAction(final SuperSeriesToggle superSeriesToggle)
	{
		return superSeriesToggle.toggleAction;
	}
}
