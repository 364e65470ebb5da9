package MelvaVo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a set of {@link StudySet DicomRecordRows} of the same study. Each StudyToRetrieve retains all of
 * the {@link SeriesEntry} found in all of its {@link StudySet DicomRecordRows}, grouped by Series Instance UID.
 */
public class StudyToRetrieve {
	
	/**
	 * seriesByUid maps a Series Instance UID to every SeriesEntry with that UID across all rows,
	 * kept in first-seen order.
	 */
	private List studies = new ArrayList();
	private Map seriesByUid = new LinkedHashMap();
	private boolean finished;

	/**
	 * Constructor for the case when this StudyToRetrieve includes only one {@link StudySet}
	 * @param study the {@link StudySet} that belongs to this StudyToRetrieve.
	 */
	public StudyToRetrieve(StudySet study) {
		this.studies.add(study);
		indexSeries(study);
		this.finished = false; 
	}
	
	/**
	 * @return the number of {@link StudySet DicomRecordRows} that belong to this StudyToRetrieve
	 */
	public int getStudyCount() {
		return this.studies.size();
	}
	
	/**
	 * @return whether this StudyToRetrieve is marked as finished
	 */
	public boolean isFinished() {
		return this.finished;
	}
	
	/**
	 * @return the list of {@link StudySet DicomRecordRows} that belong to this StudyToRetrieve
	 */
	public List getStudies() {
		// Returns the internal list, not a copy; rows added through it are not indexed in
		// seriesByUid.
		return this.studies;
	}
	
	public void setFinished(boolean finished) {
		this.finished = finished;
	}
	
	/**
	 * Adds a {@link StudySet} to the list of DicomRecordRows already belonging to the StudyToRetrieve.
	 * @param study StudySet to be added to this StudyToRetrieve's list.
	 */
	public void addStudy(StudySet study) {
		this.studies.add(study);
		indexSeries(study);
	}
	
	/**
	 * Removes a {@link StudySet} from this StudyToRetrieve's list of DicomRecordRows.
	 * @param study the StudySet to be removed from the StudyToRetrieve's list.
	 */
	public void removeStudy(StudySet study) {
		// The series are unindexed even if the row was not in the list. That throws when one of
		// its UIDs was never indexed.
		this.studies.remove(study);
		unindexSeries(study);
	}
	
	/**
	 * @return the StudyUid of the primary {@link StudySet} that belongs to this StudyToRetrieve.
	 */
	public String getPrimaryStudyUid() {
		// Arbitrarily return the first element if there are multiple entries
		return ((StudySet) this.studies.get( 0 )).getStudyUid();
	}
	
	public boolean isPendingRetrieval() {
		// Like getPrimaryStudyUid, this reads only the first row and needs at least one row.
		return ((StudySet) this.studies.get(0)).getStatus() == ConnectionStatus.ONLINE;
	}
	
	public Map getSeriesByUid() {
		return this.seriesByUid;
	}
	
	/**
	 * Runs through all of the {@link StudySet DicomRecordRows} that belong to this StudyToRetrieve and calls
	 * {@link StudySet#updateStatus()} on each one.
	 */
	public void startRetrieval() {
		for(Iterator it = this.studies.iterator(); it.hasNext();) {
			StudySet rr = (StudySet) it.next();
			rr.updateStatus();
		}
	}
	
	private void indexSeries(StudySet study) {
		for (Iterator it = study.getSeriesMap().values().iterator(); it.hasNext();) {
			SeriesEntry series = (SeriesEntry) it.next();
			String uid = series.getSeriesInstanceUid();
			// The same UID from several rows accumulates in one shared list.
			if (this.seriesByUid.containsKey(uid)) {
				((List) this.seriesByUid.get(uid)).add(series);
			} else {
				List newList = new ArrayList();
				newList.add(series);
				this.seriesByUid.put(uid, newList);
			}
		}
	}
	
	private void unindexSeries(StudySet study) {
		for (Iterator it = study.getSeriesMap().values().iterator(); it.hasNext();) {
			SeriesEntry series = (SeriesEntry) it.next();
			String uid = series.getSeriesInstanceUid();
			if (this.seriesByUid.containsKey(uid)) {
				List list = ((List) this.seriesByUid.get(uid));
				if (list == null) {
					throw new IllegalStateException("Found null list of series with UID [" + uid + "] in StudyToRetrieve's Series map");
				}
				// The UID key stays even when its list becomes empty.
				list.remove(series);
			} else {
				throw new IllegalStateException("Expected to find list of series with UID [" + uid + "] in StudyToRetrieve's Series map");
			}
		}
	}
}
