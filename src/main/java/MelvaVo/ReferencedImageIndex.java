/*
 * Indexes CAD results by the images their findings reference, so that each image keeps only its
 * newest result. register records each accepted finding under its SOP instance UID as a
 * PacsSendResult and adds the UID to a shared counter for the given group id. lookupByName reads
 * those entries back, and clear empties all three maps together.
 */
package MelvaVo;

import com.syrobex.datamodels.dicom.ReferencedImageIdentifier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReferencedImageIndex implements CadResultLookup {
	
	private final Map presentationByImage = new HashMap();

	private final Map groupByUid = new HashMap();

	/**
	 * One counter per group id, shared by every image registered under that id across calls.
	 */
	private final Map threadByKey = new HashMap();

	public void register(CadResult presentation, String groupId) {
		ReportIndex lookup = null;
		boolean updated = false;
		CodeSequenceCounter group = null;
		
		for (ImageReference mark : (List<ImageReference>) presentation.getFindings()) {
			ReferencedImageIdentifier identifier = mark.getImageIdentifier();
			// Skip images already covered by a newer presentation
			if (!isLatest(presentation, identifier)) {
				continue;
			}

			updated = true;
			group = getOrCreateThread(groupId, identifier.getSopInstanceUid());
			// A single ReportIndex is built lazily per call and only when at least one finding is
			// accepted, then shared by all of that call's findings.
			if (lookup == null) {
				lookup = new ReportIndex(presentation);
			}
			
			presentationByImage.put(identifier, presentation);
			groupByUid.put(
					identifier.getSopInstanceUid(),
					new PacsSendResult(group, mark, lookup
							.getNode(identifier), lookup.getMarkFactory(),
							lookup.getReferencing(identifier), lookup
									.getReferenced(identifier), lookup
									.getManufacturer()));
		}

		// group is non-null here, because updated is set only together with group. The counter is
		// refreshed once, after all entries are in place.
		if (updated) {
			group.updateCounts(groupByUid);
		}
	}

	public void clear() {
		groupByUid.clear();
		presentationByImage.clear();
		threadByKey.clear();
	}

	@Override
	public PacsSendResult lookupByName(String name) {
		return (PacsSendResult) groupByUid.get(name);
	}

	private CodeSequenceCounter getOrCreateThread(String threadId, String messageIUid) {
		CodeSequenceCounter thread = (CodeSequenceCounter) threadByKey.get(threadId);
		if (thread == null) {
			thread = new CodeSequenceCounter();
			threadByKey.put(threadId, thread);
		}

		thread.addName(messageIUid);
		return thread;
	}

	/**
	 * Returns true when no result is stored for the image or the stored result's date is not after
	 * the new one.
	 */
	private boolean isLatest(CadResult presentation,
			ReferencedImageIdentifier refImgId) {
		CadResult currentPresentation = (CadResult) presentationByImage
				.get(refImgId);
		return currentPresentation == null
				|| !currentPresentation.getDate().after(presentation.getDate());
	}

}
