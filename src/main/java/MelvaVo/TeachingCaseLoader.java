/*
 * Loads the series of a teaching case into the viewer by two routes. load wraps the request in a
 * TeachingCaseLoadRequest and hands RelatedSeriesLoader either a related-series search or a
 * selection of the given custom series by UID. loadTeachingCase searches teaching-file sources for
 * the case's series UIDs and keeps only exact UID matches. It loads those series through
 * ProcessingSeriesLoader with a collector listener. The collector opens the case once every
 * expected series has arrived and releases the references it took.
 */
package MelvaVo;

import DataModels.PatientModels.Series;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.teachingfile.TeachingCase;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallListenerWrapper;
import com.syrobex.tools.lib.concurrent.TaskController;
import com.syrobex.viewer.mainframe.load.LoadRequestType;
import com.syrobex.viewer.patientsearch.client.search.SearchScope;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.swing.JOptionPane;

public class TeachingCaseLoader {

	private TeachingCaseLoader() {
	}

	
	public static void load(CaseModel caseModel, Window parent, TeachingCase tfile, List customSeries, boolean shouldSearchForRelatedSeries,
			LoadRequestType itemsInContext) {
		ProtocolRepository eventBus = caseModel.getContext();
		TeachingCaseLoadRequest loadRequest = new TeachingCaseLoadRequest(parent, tfile, customSeries, itemsInContext, shouldSearchForRelatedSeries);
		
		SearchModel searchModel = eventBus.getSearchModel();
		if (shouldSearchForRelatedSeries) {
			RelatedSeriesSearchTask relatedSeriesSearchTask = new RelatedSeriesSearchTask(searchModel, tfile);
			RelatedSeriesLoader.loadRelatedSeries(eventBus, eventBus.getService(CaseModel.class), parent, relatedSeriesSearchTask, itemsInContext, loadRequest);
		} else {
			// Without a related-series search, only the caller's custom series are selected, by
			// their UIDs.
			SeriesSelectionTask seriesTask = new SeriesSelectionTask(searchModel, new ArrayList<>(
					Series.getUidList(customSeries)));
			RelatedSeriesLoader.loadRelatedSeries(eventBus, caseModel, parent, seriesTask, itemsInContext, loadRequest);
		}
	}
	
	private static TaskController searchTeachingFiles(List searchSources, ImmutableList<String> seriesUids,
			CallListener<ImmutableList<DataModel>> callListener) {
		// Duplicate UIDs collapse in this set, which backs the result filter below.
		final HashSet<String> uidSet = Sets.newHashSet(seriesUids);
		final Predicate<DataModel> seriesPredicate = new Predicate<DataModel>() {
			@Override
			public boolean apply(DataModel model) {
				return uidSet.contains(model.getProperty(DicomAttribute.SeriesInstanceUID));
			}
		};

		// Keeps only the results whose series UID was requested
		CallListener<ImmutableList<DataModel>> filteringListener = new CallListenerWrapper<ImmutableList<DataModel>>(callListener) {
			@Override
			public void handleSuccess(ImmutableList<DataModel> data) {
				super.handleSuccess(ImmutableList.copyOf(Collections2.filter(data, seriesPredicate)));
			}
		};
		// The query and the result filter are built from the same UIDs, using an EXACTLYIN term on
		// SeriesInstanceUID.
		Match m = buildSeriesMatch(seriesUids);
		return MatchFactory.startSearch(m, searchSources, SearchScope.SEARCH_TEACHING_FILES, filteringListener,
				true);
	}

	private static Match buildSeriesMatch(Collection<String> seriesUids) {
		String seriesOperand = Operator.joinOperand(seriesUids);
		Match m = MatchValidator
				.buildMatch(new Term[] { new Term(DicomAttribute.SeriesInstanceUID.getName(), Operator.EXACTLYIN, seriesOperand) });
		return m;
	}
	
	public static void loadTeachingCase(final Window window, final TeachingFileModule module, final TeachingCase teachingCase) {
		
		final ProtocolRepository eventBus = module.getContext();
		final SearchModel searchModel = eventBus.getSearchModel();

		final TeachingCaseController controller = module.getController();

		CallAdapter<ImmutableList<DataModel>> callback = new CallAdapter<ImmutableList<DataModel>>() {

			@Override
			public void handleSuccess(ImmutableList<DataModel> models) {
				// The expected count is the number of filtered models; an empty result leaves it
				// at zero, which no event or error can match, so no case is opened.
				LoadListener listener = createSeriesCollector(window, teachingCase, controller, models.size());
				new ProcessingSeriesLoader(eventBus, listener).loadSeries(models);
			}

			@Override
			public void handleException(Exception exception) {
				// Errors are logged and shown in an error dialog on the given window; cancellation
				// does nothing.
				Log.exception("Error occurred loading teaching case series", exception);
				String title = "Error Loading Teaching Case";
				String message = title + ".\n" + Messages.localize("CViewer.ContactPacsAdmin.Message");
				MultiMonitorOptionDialog.showConfirmDialog(window,  message,  title, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
			}

			@Override
			public void handleCancel() {
			}
		};
		
		// Only the context's own data source is searched.
		searchTeachingFiles(ImmutableList.of(eventBus.getDataSource()), ImmutableList.copyOf(teachingCase.getSeriesUids()), callback);
	}
	

	private static LoadListener newSeriesCollector(final Window window, final TeachingCase teachingCase, final TeachingCaseController controller,
			final int itemsPendingCount) {
		// Holds each series that arrived, each with one added reference that onDone later
		// releases.
		final ArrayList<SessionSeries> seriesList = Lists.newArrayList();
		return new LoadListener() {
			// Counts onError reports; arrivals plus failures must equal itemsPendingCount before
			// the retained series are released without opening.
			private int failedCount;

			@Override
			public void onEvent(SessionSeries series) {
				series.addReference();
				seriesList.add(series);
				// The check is for equality, so the case opens exactly once, when the last
				// expected series arrives. Series reported through onError count toward the total;
				// after one, the case is not opened (the controller needs every series' data) and
				// the retained series are released once all have reported.
				if (seriesList.size() == itemsPendingCount) {
					controller.openTeachingCase(window, teachingCase, createCompletionCallback(seriesList));
				} else if (seriesList.size() + failedCount == itemsPendingCount) {
					createCompletionCallback(seriesList).onDone();
				}
			}
			
			// Each call builds a new callback over the same list; its onDone releases every
			// retained series.
			private TeachingCaseCallback createCompletionCallback(final List<SessionSeries> seriesList) {
				return new TeachingCaseCallback() {
					@Override
					public void onDone() {
						for (SessionSeries series : seriesList) {
							series.release();
						}
					}
				};
			}
			
			@Override
			public void onError(SeriesLocation seriesLocation, Throwable error) {
				failedCount++;
				// Example: with 3 expected, two arrivals and one error give 2 + 1 = 3 on the last
				// report, so the two series are released and the case is not opened.
				if (seriesList.size() + failedCount == itemsPendingCount) {
					createCompletionCallback(seriesList).onDone();
				}
			}
		};
	}

	public static LoadListener createSeriesCollector(Window window, final TeachingCase teachingCase, TeachingCaseController controller,
			int itemsPending) {
		return newSeriesCollector(window, teachingCase, controller, itemsPending);
	}
}
