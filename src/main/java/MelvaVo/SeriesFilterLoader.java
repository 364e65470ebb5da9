/*
 * Loads a fixed set of series by UID. The search match asks for every listed series UID, and the
 * returned items are then narrowed in place to those listed series plus visible presentation
 * states whose UID is in the second list. A failed load is reported by closing the load, clearing
 * the status bar and showing an error. Both lists are held exactly as given.
 */
package MelvaVo;

import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

/************************************************************************
 * Provides information about a worklist item to the load search.  
 */
public final class SeriesFilterLoader implements WorkflowItem {

	private final List seriesUids;
	private final List presentationUids;

	public SeriesFilterLoader(List seriesUids, List presentationUids) {
		this.seriesUids = seriesUids;
		this.presentationUids = presentationUids;
	}

	@Override
	public UniversalWorkflowItemId getWorkflowItemId() {
		return null;
	}

	@Override
	public void setItems(List items) {
		// Filters the caller's list in place; every item the predicate rejects is removed from it.
		CollectionUtils.filter(items, createSeriesPredicate(seriesUids, presentationUids));
	}

	@Override
	public Match getMatch() {
		return buildSeriesMatch(seriesUids);
	}

	@Override
	public void setContext(Viewer viewer) {
		final String message = "Could not locate requested series";

		viewer.getLoadManager().closeLoad();
		viewer.getStatusBar().clear();

		Log.warning(message);

		viewer.getImageLayout().showErrorMessage(message);
	}

	private Match buildSeriesMatch(List seriesUids) {
		// One EQUALS term on the series instance UID, whose operand joins all requested UIDs, so a
		// single search covers every listed series.
		final Term term = new Term(DicomAttribute.SeriesInstanceUID.getName(),
                               Operator.EQUALS,
                               Operator.joinOperand(seriesUids));

		return MatchValidator.buildMatch(new Term[] {term});
	}

	private Predicate createSeriesPredicate(List seriesUids, final List presentationUids) {
		return new Predicate() {
			@Override
			public boolean evaluate(Object o) {
				DataModel model = (DataModel) o;
				String uid = (String) model.getProperty(DicomAttribute.SeriesInstanceUID);
				// Listed series are kept whatever their type; any other item survives only if it
				// is a visible presentation state named in presentationUids.
				if (seriesUids.contains(uid)) {
					return true;
				}
				DataModelSeriesHeader modelWrapper = new DataModelSeriesHeader(model);
				if (modelWrapper.getSeriesType().isVisiblePresentationState()) {
					return presentationUids.contains(uid);
				}
				return false;
			}
		};
	}
}
