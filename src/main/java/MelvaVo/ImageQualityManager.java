/*
 * Keeps a per-series-label RenderPriority map and publishes it to observers whenever it changes.
 * The singleton is wired up by start: viewer-state changes from ViewerEventManager recompute the
 * whole map through computeState. ImageQualityEvents from ExceptionDispatcher adjust the current
 * map through applyEvent. Both paths end in setState, which notifies observers only on a real
 * change. Observers receive the manager as a ValueLookup and read priorities with lookup. stop
 * unregisters everything and empties the map.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.syrobex.lib.imaging.ImageId;

import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

public final class ImageQualityManager implements ValueLookup
{
	/**
	 * Lazily created in getInstance, which is synchronized so only one instance is built.
	 */
	private static ImageQualityManager instance;
	private final List listeners = Lists.newArrayList();
	private ViewerEventManager monitor;
	/**
	 * Replaced, never mutated, by setState. stop resets it to an empty map.
	 */
	private PriorityMap currentState = new PriorityMap();
	private EventListener eventListener;

	private boolean started = false;

	private ImageQualityManager()
	{
	}

	/**
	 * A second call while started returns at once. It registers the viewer monitor, the event
	 * listener and the stream reader's priority observer, and stop undoes all three.
	 */
	public synchronized void start()
	{
		if( started)
		{
			return;
		}

		started = true;

		monitor = new ViewerEventManager(createStateListener());
		eventListener = createEventListener();
		ExceptionDispatcher.getInstance().addListener(ImageQualityEvent.class, eventListener);
		addObserver(StreamReaderManager.getInstance().createPriorityListener());
	}

	private ImageQualityCallback createStateListener()
	{
		return new ImageQualityCallback()
		{
			public void onState(ViewerSeriesState ss)
			{
				ImageQualityManager.forwardState(ImageQualityManager.this, ss);
			}
		};
	}

	private EventListener createEventListener()
	{
		return new EventListener()
		{
			public void eventReceived(EventObject e)
			{
				PriorityMap oldState = ImageQualityManager.getState(ImageQualityManager.this);
				// The event is applied on top of the current map, together with a freshly computed
				// viewer state rather than the one the monitor last delivered.
				PriorityMap newState = applyEvent((ImageQualityEvent)e, oldState, ViewerEventManager.computeState());
				ImageQualityManager.forwardStateUpdate(ImageQualityManager.this, newState);
			}
		};
	}

	private void applyState(ViewerSeriesState state)
	{
		setState(computeState(state));
	}

	public void reset()
	{
		// Recomputes the whole map from the current viewer state; observers hear of it only if the
		// result differs.
		ViewerSeriesState state = ViewerEventManager.computeState();
		applyState(state);
	}

	public synchronized void stop()
	{
		if( !started )
		{
			return;
		}

		started = false;

		monitor.close();
		ExceptionDispatcher.getInstance().removeListener(ImageQualityEvent.class, eventListener);
		// This also drops the stream reader observer, which the next start adds again.
		clearObservers();
		currentState = new PriorityMap();
	}

	private void clearObservers()
	{
		listeners.clear();
	}

	public static PriorityMap applyEvent(ImageQualityEvent event, PriorityMap state, ViewerSeriesState vss)
	{
		// Works on a copy, so the caller's map is never changed; each early return hands back that
		// unchanged copy.
		PriorityMap result = new PriorityMap(state);
		String uid = event.getSeriesUid();
		ImageId id = event.getImageId();

		if( id == null)
		{
			return result;
		}

		VisibleImageSet settings = vss.getSettings();
		// Events for images outside the visible set leave the priorities as they were.
		if( ! settings.containsImage(uid, id))
		{
			return result;
		}

		Log.debug("->" + event.toString());
		// A request goes through putIfPreferred and so may keep the existing value. A reached
		// event uses put and always overwrites, picking the pair by series visibility and then by
		// focus.
		if( event.getStatus().equals(ImageQualityEventType.IMAGE_QUALITY_REQUEST))	
		{
			result.putIfPreferred(uid, RenderPriority.VISIBLE_IMAGE);
		}
		else if( event.getStatus().equals(ImageQualityEventType.IMAGE_QUALITY_REACHED))
		{
			boolean focused = vss.containsFocused(uid);

			if( settings.isVisible(uid))
			{
				result.put(uid, focused ? RenderPriority.FOCUSED_SELECTED : RenderPriority.SELECTED);
			}
			else
			{
				result.put(uid, focused ? RenderPriority.FOCUSED_VISIBLE : RenderPriority.VISIBLE_SERIES);
			}
		}
		return result;
	}

	public static PriorityMap computeState(ViewerSeriesState vss)
	{
		PriorityMap state = new PriorityMap();
		// Three passes follow: visible items, associated series, and exporting series, all through
		// putIfPreferred. A label met in several passes keeps whichever priority PriorityMap
		// prefers.
		Iterator i1 = vss.getSettings().getItems().iterator();
		while(i1.hasNext())
		{
			ImageRef ve = (ImageRef)i1.next();
			boolean focused = vss.containsFocused(ve.getLabel());
			RenderPriority qualityReqd = qualityFor(ve, focused);
			state.putIfPreferred(ve.getLabel(), qualityReqd);
		}

		Iterator i2 = vss.getAllAssociated().iterator();
		while(i2.hasNext())
		{
			String label = (String)i2.next();
			RenderPriority qualityReqd = vss.containsFocused(label) 
					? RenderPriority.FOCUSED_INVISIBLE : RenderPriority.INVISIBLE_SERIES;
			state.putIfPreferred(label, qualityReqd);
		}

		Iterator i3 = vss.getExporting().iterator();
		while(i3.hasNext())
		{
			String label = (String)i3.next();
			state.putIfPreferred(label, RenderPriority.EXPORTED);
		}
		return state;
	}

	private static RenderPriority qualityFor(ImageRef ve, boolean focused)
	{
		// A non-empty reference gets VISIBLE_IMAGE whatever the focus. Only empty references are
		// split by validity and focus.
		if( !ve.isEmpty())
		{
			return RenderPriority.VISIBLE_IMAGE;
		}

		if( ve.isValid())
		{
			return focused ? RenderPriority.FOCUSED_SELECTED : RenderPriority.SELECTED;
		}
		else
		{
			return focused ? RenderPriority.FOCUSED_VISIBLE : RenderPriority.VISIBLE_SERIES;
		}		
	}

	public RenderPriority lookup(String key)
	{
		return currentState.getPriority(key);
	}

	public static synchronized ImageQualityManager getInstance()
	{
		if( instance == null)
		{
			instance = new ImageQualityManager();
		}
		return instance;
	}

	public void addObserver(ValueHandler listener)
	{
		listeners.add(listener);
	}

	public void removeObserver(ValueHandler listener)
	{
		listeners.remove(listener);
	}

	private void notifyObservers()
	{
		Log.debug(currentState.toString());

		// Iterates over a copy, so observers may add or remove observers while being notified.
		Iterator i = ImmutableList.copyOf(listeners).iterator();
		while(i.hasNext())
		{
			ValueHandler obs = (ValueHandler)i.next();
			obs.handle(this);
		}
	}

	private void setState(PriorityMap s)
	{
		// The check uses PriorityMap.equals, so an equal but distinct map also suppresses
		// notification.
		if(s.equals(currentState))
		{
			return;
			// Don't send updates if there is no change.
		}

		currentState = s;
		notifyObservers();
	}

	public static void registerListener(Class eventClass, ValueConverter converter)
	{
		ViewerEventManager.register(eventClass, converter);
	}

	/**
	 * These static helpers let the anonymous listeners reach private state and methods through an
	 * explicit manager reference.
	 */
	public static void forwardState(ImageQualityManager imgMgr, ViewerSeriesState state)
	{
		imgMgr.applyState(state);
	}

	public static PriorityMap getState(ImageQualityManager imgMgr)
	{
		return imgMgr.currentState;
	}

	public static void forwardStateUpdate(ImageQualityManager imgMgr, PriorityMap newState)
	{
		imgMgr.setState(newState);
	}

}
