/*
 * Loads DataModels through their data sources as one cancellable composite task and shows a dialog
 * for offline retrieval. Models are grouped first by their SeriesLocator data source and then by
 * study instance UID. One call is submitted per study through the locator's data object. Each call
 * reports partial success or failure to a shared BasicCompositeTaskController that delivers on the
 * event thread. The public load entry points open the offline dialog before the calls are
 * submitted.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import GuiUtilities.Util.GuiUtilities;

import com.google.common.base.Function;
import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.tools.lib.PlatformGuiUtilities;
import com.syrobex.tools.lib.concurrent.BasicCompositeTaskController;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.tools.lib.concurrent.CancellableUtilities;
import com.syrobex.tools.lib.concurrent.CompositeCallAdapter;
import com.syrobex.tools.lib.concurrent.CompositeCallListener;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.Closure;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;

public class LoadTaskUtilities {
	/**
	 * Maps a DataModel to the SeriesEntry in its STUDY_SERIES property; callers use
	 * collectIgnoreNull, so models without one are dropped.
	 */
	public static final Function modelToAnnotations = new Function() {
		public SeriesEntry getSeries(final DataModel model) {
			return (SeriesEntry) model.getProperty(ConnectionType.STUDY_SERIES);
		}

		@Override
		public Object apply(final Object from) {
			return this.getSeries((DataModel) from);
		}
	};
	private static final Closure offlineClosure = new Closure() {
		public void execute(final Object item) {
			((SeriesEntry) item).setStatus(ConnectionStatus.OFFLINE);
		}
	};
	/**
	 * Study grouping key; runGroupedCalls casts the resulting keys to String.
	 */
	private static final Transformer studyUidTransformer = new Transformer() {
		@Override
		public Object transform(final Object input) {
			return ((DataModel) input).getProperty(DicomAttribute.StudyInstanceUID);
		}
	};

	/**
	 * Returns the controller at once; results arrive later through listener. The composite
	 * Cancellable wraps callCollector, which is still empty at that point and is filled as calls
	 * are submitted, so cancelling reaches every submitted call. If no model has a data object, no
	 * group exists and no call is submitted.
	 */
	public static TaskController runCompositeLoad(final List models, final CompositeCallListener listener) {
		// Skip models whose data source has no data object to load from
		final List acceptWithDataObjects = CollectionUtilities.collectIgnoreNull(models, new Transformer() {
			@Override
			public Object transform(final Object input) {
				final DataModel model = (DataModel) input;
				final SeriesLocator locator = (SeriesLocator) model.getProperty(SeriesLocator.DATA_SOURCE);
				return (locator.getDataObject() == null) ? null : model;
			}
		});
		final Map modelGroups = CollectionUtilities.groupRelated(acceptWithDataObjects, new Transformer() {
			@Override
			public Object transform(final Object input) {
				return ((DataModel) input).getProperty(SeriesLocator.DATA_SOURCE);
			}
		});
		final List callCollector = new ArrayList();
		final Cancellable composite = CancellableUtilities.createComposite(callCollector);
		final BasicCompositeTaskController controller = new BasicCompositeTaskController(composite, listener,
				Invoker.EVENT_THREAD_INVOKER);
		// Every data-source key is added before any group is submitted, so a group that finishes
		// at once cannot empty the set while other groups remain.
		final Set pendingGroups = Collections.synchronizedSet(new HashSet(modelGroups.keySet()));
		for (final Object o : modelGroups.entrySet()) {
			final Map.Entry entry = (Map.Entry) o;
			runGroupedCalls((SeriesLocator) entry.getKey(), (List) entry.getValue(), callCollector, controller, pendingGroups);
		}
		return controller;
	}

	/**
	 * The LoadRequestListener comes from MatchFactory and goes to the offline dialog. The
	 * composite load only gets the empty CompositeCallAdapter that startOfflineLoad returns.
	 */
	public static void loadDataModels(final ProtocolRepository repository, final List models) {
		runCompositeLoad(models, startOfflineLoad(repository, models, MatchFactory.createListener(repository)));
	}

	public static void loadDataModelsWithListener(final ProtocolRepository repository, final List models, final LoadRequestListener listener) {
		runCompositeLoad(models, startOfflineLoad(repository, models, listener));
	}

	private static void runGroupedCalls(final SeriesLocator locator, final List models, final List callCollector,
			final BasicCompositeTaskController controller, final Set pendingGroups) {
		// Each data-source group has its own pending set; the group leaves pendingGroups when its
		// last study call completes, and finished() is called when no group is left. Every study
		// key is in it before the first load starts, so a load that completes at once does not
		// empty it while other studies still load.
		final Set pendingKeys = new HashSet(CollectionUtilities.groupRelated(models, LoadTaskUtilities.studyUidTransformer).keySet());
		// Each study's models go to the locator's data object in one submit call; the returned
		// call is kept in callCollector for cancellation.
		for (final Object o : CollectionUtilities.groupRelated(models, LoadTaskUtilities.studyUidTransformer).entrySet()) {
			final Map.Entry entry = (Map.Entry) o;
			final List values = (List) entry.getValue();
			final CallListener listener = createCallListener(values, pendingKeys, (String) entry.getKey(), controller, locator, pendingGroups);
			callCollector.add(locator.getDataObject().submit(values, listener));
		}
	}

	/**
	 * values is the model list of one study; it is passed with each partial result so the
	 * controller knows which models the result or error belongs to.
	 */
	private static CallListener createCallListener(final List values, final Set pendingKeys, final String key,
			final BasicCompositeTaskController controller, final SeriesLocator locator, final Set pendingGroups) {
		return new CallAdapter() {
			@Override
			public void handleFinally() {
				pendingKeys.remove(key);
				// pendingGroups.remove returns true only for the call that actually removes the
				// locator. This stops a later call in the same group from finishing the controller
				// again.
				if (pendingKeys.isEmpty() && pendingGroups.remove(locator) && pendingGroups.isEmpty()) {
					controller.finished();
				}
			}

			@Override
			public void handleSuccess(final Object result) {
				controller.addPartialSuccess(result, values);
			}

			@Override
			public void handleException(final Exception e) {
				controller.addPartialException(e, values);
			}
		};
	}

	/**
	 * Marks the series entry of each model OFFLINE before building the dialog, so the dialog first
	 * shows them all as offline. The dialog is then registered as a study listener on the
	 * repository's series retriever.
	 */
	private static Selectable showOfflineDialog(final ProtocolRepository repository, final List models,
			final LoadRequestListener listener) {
		final List annotations = CollectionUtilities.collectIgnoreNull(models, LoadTaskUtilities.modelToAnnotations);
		CollectionUtils.forAllDo(annotations, LoadTaskUtilities.offlineClosure);
		final SeriesOrStudySelection summary = new SeriesOrStudySelection(annotations);
		final Map models2 = SeriesLocatorUtilities.groupByFormat(models);
		final SeriesTableView dialog = new SeriesTableView("Retrieving offline data", repository.getViewingFrame(), summary,
				models2, repository.getSeriesRetriever(), listener);
		// Centered on the most recent session's viewing frame, or with a null parent when there is
		// no session.
		GuiUtilities.centerWindowOnParent(getParentComponent(), dialog);
		dialog.setVisible(true);
		// Brought to the front only when the display-settings preference asks for it.
		if (AppearancePreferenceStore.isShowRetrievingOfflineDataDialogInFront(repository.getDisplaySettings().getPreferenceNode())) {
			dialog.toFront();
		}
		dialog.startLoading();
		repository.getSeriesRetriever().addStudyListener(dialog);
		return dialog;
	}

	/**
	 * Runs before runCompositeLoad because it is evaluated as that call's argument, so the dialog
	 * is visible before any call is submitted.
	 */
	private static CompositeCallListener startOfflineLoad(final ProtocolRepository repository, final List models,
			final LoadRequestListener listener) {
		showOfflineDialog(repository, models, listener);
		return new CompositeCallAdapter();
	}

	private static Component getParentComponent() {
		final ProtocolRepository protocol = WorkflowService.getInstance().getMostRecentSession();
		if (protocol == null) {
			return null;
		}
		return protocol.getViewingFrame();
	}
}
