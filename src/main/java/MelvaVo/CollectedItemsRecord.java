package MelvaVo;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The events collected for one series (SeriesEventBatcher queues one per series), sent on the
 * session's event bus.
 */
public class CollectedItemsRecord extends ActionRecord {

	private final ImmutableList items;
	
	public CollectedItemsRecord(Object source, String patientId, String accessionNumber, String studyUid, String seriesUid, List items) {
		super(source, patientId, accessionNumber, studyUid, seriesUid);
		// Copied into an immutable list, so later changes to the caller's list do not show here.
		// Guava's copyOf rejects null elements.
		this.items = ImmutableList.copyOf(items);
	}
	
	public ImmutableList getItems() {
		return items;
	}

}
