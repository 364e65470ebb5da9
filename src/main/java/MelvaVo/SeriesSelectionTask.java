/*
 * Picks, from a search result of study sets, the series entry for each requested series UID, in
 * the order of the UIDs. A UID that is not found adds a message and marks the result incomplete,
 * and hasLoadableData is true only for a successful search that found all of them.
 */
package MelvaVo;

import com.syrobex.lib.logging.DebugManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Deprecated
public class SeriesSelectionTask extends BaseRelatedSeriesRequest {
	private boolean complete;

	public SeriesSelectionTask(SearchModel model, List events) {
		super(model, events, true, DebugManager.getDefault());
	}
	
    public boolean hasLoadableData() {
        return isSearchSuccessful() && complete;
    }
	
	public List collectItems(List result) {
		// A null result leaves complete false even when there are no UIDs to find.
		complete = (result != null);
		List seriesList = new ArrayList();
		for(Iterator it = seriesUids.iterator(); it.hasNext(); ) {
			String uid = (String)it.next();
			SeriesEntry seriesEntry = findSeries(result, uid);
			if(seriesEntry != null) {
				seriesList.add(seriesEntry);
			} else {
				complete = false;
				appendMessage("Series " + uid + " not found.");
			}
		}
		return seriesList;
	}

	private SeriesEntry findSeries(List list, String seriesUid) {
		if(list != null) {
			for(Iterator it=list.iterator(); it.hasNext(); ) {
				StudySet studySet = (StudySet)it.next();
				if(studySet.getSeriesMap().containsKey(seriesUid)) {
					return (SeriesEntry)studySet.getSeriesMap().get(seriesUid);
				}
			}
		}
		return null;
	}
}
