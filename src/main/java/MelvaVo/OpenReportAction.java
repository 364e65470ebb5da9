/*
 * A menu action that opens a report for the study results of the search pane the event came from.
 * With loadSeries set, it loads all result models through SeriesLocatorUtilities with an
 * OpenReportSeriesCallback. Otherwise it opens a report dialog for the first result straight away.
 * The static openModels lets other code reach the private opening step.
 */
package MelvaVo;

import com.syrobex.datamodels.DataModel;

import java.awt.event.ActionEvent;
import java.util.List;

public final class OpenReportAction extends OsxAwareAction {
	public final boolean loadSeries;
	public final HelpSource source;

	public OpenReportAction(final boolean loadSeries, final HelpSource source) {
		super();
		this.loadSeries = loadSeries;
		this.source = source;
	}

	@Override
	public void executeAction(final ActionEvent event) {
		// An event with no search pane does nothing.
		final DetailPanelData searchPane = SearchUtilities.findSearchPane(event);
		if (searchPane == null) {
			return;
		}
		if (this.loadSeries) {
			SeriesLocatorUtilities.load(searchPane.getStudyResults().getAllModels(), new OpenReportSeriesCallback(this));
		} else {
			this.openFirstModel(searchPane.getStudyResults().getAllModels());
		}
	}

	/**
	 * Only the first model is used. An empty list makes iterator().next() throw
	 * NoSuchElementException.
	 */
	private void openFirstModel(final List results) {
		final DataModel model = (DataModel) results.iterator().next();
		final DataModelSeriesHeader header = new DataModelSeriesHeader(model);
		final SeriesLocator locator = SearchUtilities.getModelKey(model);
		ReportViewerAction.openReportDialog(this.source, locator, header, false);
	}

	public static void openModels(final OpenReportAction action, final List results) {
		action.openFirstModel(results);
	}
}
