package MelvaVo;

import com.syrobex.datamodels.teachingfile.TeachingCase;
import com.syrobex.lib.logging.DebugManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Searches the series related to a teaching case's series: every series of the studies the
 * search finds is loaded with the case.
 */
@Deprecated
public class RelatedSeriesSearchTask extends BaseRelatedSeriesRequest {

	public RelatedSeriesSearchTask(SearchModel model, TeachingCase teachingCase) {
		super(model, teachingCase.getSeriesUids(), true, DebugManager.getDefault());
	}

	/**
	 * The series entries of every related study, study by study.
	 */
	public List collectItems(List studies) {
		List seriesList = new ArrayList();
		// A null list gives an empty result instead of failing.
		if (studies != null) {
			for (Iterator it = studies.iterator(); it.hasNext(); ) {
				// Each element must be a StudySet, or a ClassCastException is thrown.
				seriesList.addAll(((StudySet) it.next()).getSeries());
			}
		}
		return seriesList;
	}
}
