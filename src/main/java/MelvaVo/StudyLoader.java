/*
 * The flow starts at loadSeries, which fetches locations for the series that are not filtered out
 * and tracks the fetch so it can be cancelled. When resultListener receives a new series list, the
 * old groups are cleared and a new map keyed by study replaces the old one. finishLoading then
 * delivers a titled element per group to the callback and runs onDone. Viewer events and each
 * group's loadListener refresh the enabled and active flags or rebuild the panels. The disposed
 * flag stops late results from rebuilding anything.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;
import GuiUtilities.Event.EventQueueUtilities;

import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.dicomtools.SeriesSplittingPolicies;
import com.syrobex.lib.guiutilities.TitledScrollPane.TitledScrollPaneElement;
import com.syrobex.lib.imaging.series.PersistentImageId;
import com.syrobex.lib.waveletclient.WaveletConnectionParameters;
import com.syrobex.tools.lib.concurrent.Cancellable;

import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

import javax.swing.JComponent;

/**
 * Builds one StudyThumbnailGroup per study from the loaded series, keeps their flags in step with the
 * viewing area through registered events, and hands the panels to the callback. Call dispose to
 * detach the listeners and cancel pending fetches.
 */
public class StudyLoader {
	private final Viewer context;
	private final SeriesTaskFactory seriesFactory;
	private final Runnable onDone;
	private final EventListener eventListener;
	/**
	 * One tracker is shared by every group this loader builds.
	 */
	private final PopupPositioner loadTracker;
	private final Executable loadListener;
	private final ResultListener resultListener;
	/**
	 * Used as a weak set of Cancellables with null values; an entry can vanish once nothing else
	 * holds the task, so dispose cancels only tasks still referenced elsewhere.
	 */
	private final WeakHashMap pendingTasks;
	/**
	 * Replaced as a whole on each series change; it starts empty, so refreshLoader, setLoaderFlag
	 * and findSeries do nothing or return null before the first result.
	 */
	private ImmutableMap loaders = ImmutableMap.of();
	/**
	 * Set by dispose and checked by both result callbacks, so results that arrive after dispose
	 * are dropped.
	 */
	private boolean disposed = false;
	/**
	 * Optional; when it is null, finishLoading skips delivery but still runs onDone.
	 */
	private LoadResultCallback callback;

	public StudyLoader(Viewer context, SeriesTaskFactory seriesFactory, Runnable onDone) {
		this.context = Preconditions.checkNotNull(context);
		this.seriesFactory = Preconditions.checkNotNull(seriesFactory);
		this.onDone = Preconditions.checkNotNull(onDone);

		eventListener = createEventListener();
		// The same listener is registered for all three event types, and any of them re-derives
		// every thumbnail's enabled and active flags.
		context.addEventListener(ImageViewSelectedEvent.class, eventListener);
		context.addEventListener(DefaultToolExtension.class, eventListener);
		context.addEventListener(GridDatasetEvent.class, eventListener);
		loadTracker = new PopupPositioner(context);
		pendingTasks = new WeakHashMap();
		loadListener = createLoadListener();
		resultListener = createResultListener();
	}

	public void setCallback(LoadResultCallback callback) {
		this.callback = callback;
	}

	private ResultListener createResultListener() {
		return new ResultListener() {
			@Override
			public void onSeriesChanged(ImmutableList series) {
				if (disposed)
					return;
				EventQueueUtilities.ensureEventDispatcherThread();
				// The old groups are cleared before the map is replaced, because they cannot be
				// reached once the field points at the new map.
				disposeLoaders();
				loaders = buildLoaders(series);
				finishLoading();
			}

			@Override
			public void onSettingsChanged(ImmutableSet uids, LoadStatus status) {
				if (disposed)
					return;
				// Each uid's status goes to every group, so one call costs uids times groups
				// setLoadStatus calls.
				for (Iterator i$ = uids.iterator(); i$.hasNext();) {
					String StudyName = (String) i$.next();
					for (Iterator i$1 = loaders.values().iterator(); i$1.hasNext();) {
						StudyThumbnailGroup loader = (StudyThumbnailGroup) i$1.next();
						loader.setLoadStatus(StudyName, status);
					}

				}

			}
		};
	}

	private Executable createLoadListener() {
		return new Executable() {
			@Override
			public void execute() {
				// Each group receives this listener; when a group fires it, all panels are built
				// again and delivered again.
				finishLoading();
			}
		};
	}

	private void finishLoading() {
		// One element per study, with the group's footer as title and a newly created panel as
		// body, in the map's order, which follows each study's first appearance in the series
		// list.
		List loadingPanels = Lists.newArrayList();
		for (Iterator i$ = loaders.values().iterator(); i$.hasNext();) {
			StudyThumbnailGroup loader = (StudyThumbnailGroup) i$.next();
			refreshAll();
			loadingPanels.add(createElement(loader.getFooter(), loader.createPanel()));
		}
		if (callback != null)
			callback.onLoadResult(loadingPanels);				
		// onDone runs after every finish, whether or not a callback is set.
		onDone.run();
	}

	private static TitledScrollPaneElement createElement(final JComponent title, final JComponent component) {
		return new TitledScrollPaneElement() {
			@Override
			public JComponent getComponentTitle() {
				return title;
			}

			@Override
			public JComponent getComponent() {
				return component;
			}
		};
	}

	public void loadSeries(ImmutableList series) {
		Preconditions.checkNotNull(series);
		SeriesStatusUpdater lister = new SeriesStatusUpdater(context.getContext(), context,
				context.getHangingProtocolController(), series, resultListener);
		// Only the entries that survive filterSkipped are fetched, while the updater receives the
		// full list; the fetch is tracked so dispose can cancel it.
		track(MatchFactory.fetchLocations(filterSkipped(series), lister));
	}

	private static ImmutableList filterSkipped(ImmutableList allSeries) {
		com.google.common.collect.ImmutableList.Builder builder = ImmutableList.builder();
		for (Iterator i$ = allSeries.iterator(); i$.hasNext();) {
			SessionSeries entry = (SessionSeries) i$.next();
			// Entries whose location equals SeriesCategory.internalVisible are left out; the rest
			// keep their order.
			if (!SeriesCategory.internalVisible.equals(entry.getLocation()))
				builder.add(entry);
		}

		return builder.build();
	}

	private void track(Cancellable cancellable) {
		pendingTasks.put(cancellable, null);
	}

	private void cancelPending() {
		Iterator i$ = pendingTasks.keySet().iterator();
		while (i$.hasNext()) {
			Cancellable operation = (Cancellable) i$.next();
			operation.cancel();
		}

		// Clearing means a second dispose finds nothing left to cancel.
		pendingTasks.clear();
	}

	private void disposeLoaders() {
		for (Iterator i$ = loaders.values().iterator(); i$.hasNext();) {
			StudyThumbnailGroup loader = (StudyThumbnailGroup) i$.next();
			loader.clear();
		}

	}

	private ImmutableMap buildLoaders(ImmutableList studies) {
		com.google.common.collect.ImmutableMap.Builder builder = ImmutableMap.builder();
		ImmutableMultimap listMap = groupBySeries(studies);
		String initialId = findInitialStudyId(listMap.keySet());
		for (Iterator i$ = listMap.keySet().iterator(); i$.hasNext();) {
			SessionStudy study = (SessionStudy) i$.next();
			// A study is marked initial only when its uid equals the id found below.
			boolean initial = study.getStudyUid().equals(initialId);
			builder.put(study, createLoader(study, ImmutableList.copyOf(listMap.get(study)), initial));
		}

		return builder.build();
	}

	private String findInitialStudyId(ImmutableSet studies) {
		// A non-empty study uid on the workflow item is used directly.
		String patientId = context.getLoadManager().getWorkflowItemId().getStudyInstanceUid();
		if (!patientId.isEmpty())
			return patientId;
		// Without a study uid, match the study by patient id and accession number.
		UniversalWorkflowItemId item = context.getLoadManager().getWorkflowItemId();
		SimpleOrderId initial = new SimpleOrderId(item.getPatientId(), item.getAccessionNumber());
		for (Iterator i$ = studies.iterator(); i$.hasNext();) {
			SessionStudy study = (SessionStudy) i$.next();
			// Studies are compared by their patient id and accession number pair.
			if (new SimpleOrderId(study).equals(initial))
				return study.getStudyUid();
		}

		Log.warning("Initial study id is not set.");
		// When no study matches, the empty uid read above is returned after the warning.
		return patientId;
	}

	private ImmutableMultimap groupBySeries(ImmutableList studies) {
		com.google.common.collect.ImmutableMultimap.Builder multimap = ImmutableMultimap
				.builder();
		for (Iterator i$ = studies.iterator(); i$.hasNext();) {
			ModelBinding binding = (ModelBinding) i$.next();
			// Bindings are grouped under the study of each binding's model, and each study keeps
			// its bindings in input order.
			multimap.put(binding.getModel().getStudy(), binding);
		}

		return multimap.build();
	}

	private StudyThumbnailGroup createLoader(SessionStudy study, ImmutableList bindings,
			boolean initial) {
		ProtocolRepository context = this.context.getContext();
		// Each group gets its own SeriesLocationLoader, a lookup over the viewer model's series,
		// and a policy from newSeriesSplittingPolicy(false, false). The skip flag is read now, so
		// a later overlay change reaches a group only when the groups are rebuilt.
		return new StudyThumbnailGroup(study, bindings, SeriesSplittingPolicies
				.newSeriesSplittingPolicy(false, false), createSeriesLocator(context), createLookup(this.context
				.getModel().getSeries()), context.getDisplaySettings(),
				createConnectionProvider(context), seriesFactory,
				context.getSeriesChangedEvents(), this.context
						.getEventDispatcher(), loadTracker, shouldSkipLoad(),
				loadListener, initial);
	}

	private static LoadTaskFactory createSeriesLocator(ProtocolRepository context) {
		return new SeriesLocationLoader(context);
	}

	private static SeriesLookup createLookup(final SeriesCollector seriesSet) {
		return new SeriesLookup() {
			@Override
			public SessionSeries findSeries(String stuid) {
				return seriesSet.get(stuid);
			}
		};
	}

	private static ConnectionParamsProvider createConnectionProvider(
			final ProtocolRepository context) {
		return new ConnectionParamsProvider() {
			@Override
			public WaveletConnectionParameters getConnectionParameters(String host) {
				return context.getConnectionParameters(host);
			}
		};
	}

	private boolean shouldSkipLoad() {
		// The skip flag given to new groups follows the model's overlay visibility.
		return context.getModel().isOverlayVisible();
	}

	public void refreshLoader(SessionStudy study) {
		// A study with no group is ignored.
		if (loaders.get(study) == null)
			return;
		((StudyThumbnailGroup) loaders.get(study)).refresh();
	}

	public ImmutableMap getLoaderStates() {
		com.google.common.collect.ImmutableMap.Builder flagMap = ImmutableMap
				.builder();
		for (Iterator i$ = loaders.entrySet().iterator(); i$.hasNext();) {
			java.util.Map.Entry entry = (java.util.Map.Entry) i$.next();
			flagMap.put(entry.getKey(), ((StudyThumbnailGroup) entry.getValue()).getX());
		}

		return flagMap.build();
	}

	public Supplier loaderValues() {
		return new Supplier() {
			// Reads the field on every call, so the supplier returns whatever map is current at
			// that time, not the map that existed when it was created.
			public ImmutableCollection values() {
				return loaders.values();
			}

			@Override
			public Object get()
			{
				return values();
			}
		};
	}

	public void setLoaderFlag(SessionStudy study, boolean flag) {
		if (loaders.get(study) == null)
			return;
		((StudyThumbnailGroup) loaders.get(study)).setEnabled(flag);
	}

	private ImmutableList getAllSeries() {
		com.google.common.collect.ImmutableList.Builder viewers = ImmutableList
				.builder();
		for (Iterator i$ = loaders.values().iterator(); i$.hasNext();) {
			StudyThumbnailGroup loader = (StudyThumbnailGroup) i$.next();
			viewers.addAll(loader.getItems());
		}

		return viewers.build();
	}

	/**
	 * Searches every item of every group in turn and returns the first one whose image id equals
	 * the given id, or null.
	 */
	public ViewerComponent findSeries(PersistentImageId id) {
		Iterator i$ = getAllSeries().iterator();
		do {
			if (!i$.hasNext())
				break;
			ViewerComponent viewer = (ViewerComponent) i$.next();
			if (viewer.getImageId().equals(id))
				return viewer;
		} while (true);
		return null;
	}

	private EventListener createEventListener() {
		return new EventListener() {
			@Override
			public void eventReceived(EventObject event) {
				refreshAll();
			}
		};
	}

	private void refreshAll() {
		for (Iterator i$ = getAllSeries().iterator(); i$.hasNext();) {
			ViewerComponent viewer = (ViewerComponent) i$.next();
			updateSeriesLocation(viewer);
		}

	}

	private void updateSeriesLocation(ViewerComponent viewer) {
		ViewingArea grid = context.getImageLayout();
		// Without an image layout, every thumbnail keeps its current flags.
		if (grid == null)
			return;
		// Enabled means the thumbnail matches the selected series view, and active means it
		// matches any series view in the grid.
		viewer.setEnabled(matchesLocation(viewer, grid.getSelectedSeriesView()));
		viewer.setActive(matchesAnyLocation(viewer, grid));
	}

	private static boolean matchesLocation(ViewerComponent viewer, FilmBox filmbox) {
		// A null film box never matches.
		if (filmbox == null)
			return false;
		return PersistentImageIds.isSameImageReference(filmbox.getSeries(),
				viewer.getImageId());
	}

	private static boolean matchesAnyLocation(ViewerComponent viewer, ViewingArea grid) {
		Iterator i$ = grid.getSeriesViews().iterator();
		do {
			if (!i$.hasNext())
				break;
			FilmBox filmbox = (FilmBox) i$.next();
			if (matchesLocation(viewer, filmbox))
				return true;
		} while (true);
		return false;
	}

	public void dispose() {
		// The flag is set first so results arriving during teardown are ignored; the three
		// listener registrations made in the constructor are undone last.
		disposed = true;
		cancelPending();
		disposeLoaders();
		context.removeEventListener(ImageViewSelectedEvent.class, eventListener);
		context.removeEventListener(DefaultToolExtension.class, eventListener);
		context.removeEventListener(GridDatasetEvent.class, eventListener);
	}

}
