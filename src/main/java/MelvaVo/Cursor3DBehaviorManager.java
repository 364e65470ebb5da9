/*
 * Keeps the MPR controllers of one viewer and answers which image views they cover. The
 * constructor puts a behavior factory built on this manager into the viewer model's state and
 * listens for volume filter events. addBehavior adds a controller and starts its MPR, and each
 * controller's exit listener removes it again. Lookups match a view's data source, or a series and
 * slice, against the controllers in the order they were added, and the first match wins.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import Viewer.Gui.ViewingArea.ImageView;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

/**
 * Cursor 3D Behavior
 *
 */
public class Cursor3DBehaviorManager
{
	/**
	 * Raw list of MprController; getHandlers hands out this live list itself.
	 */
	private final List handlers = Lists.newLinkedList();
	private final ValueSnapshot behavior;
	private final EventListener cursorListener;

	/**
	 * Creates a new Cursor 3D Behaviour
	 *
	 * @param viewer the viewer to register this behaviour against.
	 */
	public Cursor3DBehaviorManager(final Viewer viewer)
	{
		behavior = createBehaviorFactory();
		viewer.getModel().putState("CURSOR_3D_ON_SCREEN_BEHAVIOR", behavior);

		cursorListener = createEventListener();
		viewer.addEventListener(VolumeFilterEvent.class, cursorListener);
	}

	public void unregisterListener(final Viewer viewer)
	{
		viewer.removeEventListener(VolumeFilterEvent.class, cursorListener);
	}

	public void addBehavior(final Viewer viewer, final FilterKind placeholder,
			final SlotLayout viewStateFactory,
			final IndexedItem baseSlice)
	{
		// The remover takes this controller out of handlers when its MPR exits, so exited
		// controllers leave the list.
		final MprController handler = new MprController(baseSlice, createRemover());
		handlers.add(handler);
		handler.startMpr(viewer, placeholder, viewStateFactory);
	}

	public void enableForView(final Viewer viewer, final ImageView desiredTarget)
	{
		MprController behavior = findBehavior(desiredTarget);
		if (behavior == null)
		{
			return;
		}

		MprController.refreshView(behavior.getCurrentView(), true);
	}

	public void disableAll(final Viewer viewer)
	{
		// Iterates a copy so that the remover, which deletes from handlers during exits, cannot
		// disturb the loop.
		List copy = Lists.newLinkedList(handlers);

		for (final Iterator i = copy.iterator(); i.hasNext();)
		{
			((MprController) i.next()).exitMpr(viewer, false);
		}
	}

	public List getBehaviors(final ImageView target)
	{
		MprController behavior = findBehavior(target);
		if (behavior == null)
		{
			return Collections.emptyList();
		}

		return behavior.createOverlays(target);
	}

	public boolean isEnabledFor(final ImageView view)
	{
		return hasBehavior(ImageSelection.of(view.getDataSource()));
	}

	public boolean isEnabledAt(final ImageSeries series, final int slice)
	{
		return hasBehavior(ImageSelection.of(series.createSeriesHandle(), slice));
	}

	public ImageView getTarget(final ImageView toFind)
	{
		MprController behavior = findBehavior(toFind);
		if (behavior == null)
		{
			return null;
		}
		return behavior.getCurrentView();
	}

	private boolean hasBehavior(final ImageSelection key)
	{
		return findBehaviorByKey(key) != null;
	}

	private MprController findBehavior(final ImageView toFind)
	{
		return findBehaviorByKey(ImageSelection.of(toFind.getDataSource()));
	}

	private MprController findBehaviorByKey(final ImageSelection key)
	{
		for (final Iterator i = handlers.iterator(); i.hasNext();)
		{
			MprController handler = (MprController) i.next();
			if (handler.matchesSource(key))
			{
				return handler;
			}
		}

		return null;
	}

	private ValueSnapshot createBehaviorFactory()
	{
		return new Cursor3DBehaviorFactory(this);
	}

	/**
	 * A view with no controller is suppressed if any controller's current frame matches its frame
	 * of reference. A controller without a current view gives false. Otherwise the view is
	 * suppressed unless the controller's view is 3D.
	 */
	private boolean shouldSuppress(final ImageView view)
	{
		MprController controller = findBehavior(view);
		if (controller == null)
		{
			return matchesFrameOfReference(view);
		}

		ImageView target = controller.getCurrentView();
		if (target == null)
		{
			return false;
		}

		return !MprUtils.isView3D(target);
	}

	private boolean matchesFrameOfReference(final ImageView view)
	{
		for (Iterator i = handlers.iterator(); i.hasNext();)
		{
			MprController handler = (MprController) i.next();
			if (handler.isCurrentFrame(view.getRenderContext().getSeriesModel().getFrameOfReference()))
			{
				return true;
			}
		}

		return false;
	}

	private MprExitListener createRemover()
	{
		return new MprExitListener() {
			public void onResult(final MprController result)
			{
				handlers.remove(result);
			}
		};
	}

	private EventListener createEventListener()
	{
		return new EventListener() {
			public void eventReceived(final EventObject event)
			{
				ImageView view = ((VolumeFilterEvent) event).getView();
				MprController c = findBehavior(view);
				if (c == null)
				{
					return;
				}

				AbstractViewerSession fs = view.getDataSource().getContext().getModel();
				// Cursor on gives off; cursor off on a non-3D view gives on; cursor off on a 3D
				// view stays off.
				fs.set3dCursorEnabled(!fs.is3dCursor() && !MprUtils.isView3D(view));
			}
		};
	}

	public static boolean checkView(final Cursor3DBehaviorManager x, final ImageView view)
	{
		return x.shouldSuppress(view);
	}

	public static List getHandlers(final Cursor3DBehaviorManager x)
	{
		return x.handlers;
	}

	public static MprController findBehaviorFor(final Cursor3DBehaviorManager x, final ImageView toFind)
	{
		return x.findBehavior(toFind);
	}
}
