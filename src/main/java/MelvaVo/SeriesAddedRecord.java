package MelvaVo;

/**
 * A series newly received into the local store for a patient the session holds (SeriesEventBatcher
 * queues one per session), sent on the session's event bus.
 */
public class SeriesAddedRecord extends ActionRecord {

	/**
	 * The ids pass to ActionRecord unchanged; this record adds no state of its own.
	 */
	public SeriesAddedRecord(Object source, String patientId, String accessionNumber, String studyUid, String seriesUid) {
		super(source, patientId, accessionNumber, studyUid, seriesUid);
	}
}
