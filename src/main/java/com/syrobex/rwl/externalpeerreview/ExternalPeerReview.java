/*
 * Tracks the peer-review state of one prior study, keyed by accession number and optionally backed
 * by its worklist order. The required and done flags combine into isPending. buildReason builds a
 * message from the accession number, the order's study date and its description. getPatientId
 * needs the order and throws IllegalStateException when the review was built from an accession
 * number alone.
 */
package com.syrobex.rwl.externalpeerreview;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.rwl.util.extractors.WorklistOrderDescriptionExtractor;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ExternalPeerReview {

	private final String mAccessionNumber;
	private final WorklistOrder mWorklistOrder;
	private boolean mIsRequired;
	/**
	 * Starts false, and once setDone is called nothing resets it.
	 */
	private boolean mIsDone;

	/**
	 * Peer review for a worklist order.
	 */
	public ExternalPeerReview(WorklistOrder worklistOrder, boolean isRequired) {
		mWorklistOrder = worklistOrder;
		mAccessionNumber = worklistOrder.getAccessionNumber();
		mIsRequired = isRequired;
	}

	/**
	 * Peer review known only by its accession number, without a worklist order.
	 */
	public ExternalPeerReview(String accessionNumber, boolean isRequired) {
		mAccessionNumber = accessionNumber;
		mWorklistOrder = null;
		mIsRequired = isRequired;
	}

	public WorklistOrder getWorklistOrder() {
		return mWorklistOrder;
	}

	public String getAccessionNumber() {
		return mAccessionNumber;
	}

	public String getPatientId() {
		if (mWorklistOrder == null) {
			throw new IllegalStateException("No worklist order");
		}
		return mWorklistOrder.getPatient().getPatientId();
	}

	public void setRequired(boolean isRequired) {
		mIsRequired = isRequired;
	}

	public boolean isRequired() {
		return mIsRequired;
	}

	public void setDone() {
		mIsDone = true;
	}

	public boolean isDone() {
		return mIsDone;
	}

	public boolean isPending() {
		// For example, required with done unset gives pending; after setDone this is false
		// whatever the required flag says.
		return mIsRequired && !mIsDone;
	}

	public String buildReason() {
		StringBuilder builder = new StringBuilder(100);
		builder.append("You are required to conduct a peer review for prior: \n");
		builder.append("Acc: ").append(mAccessionNumber);
		// A missing date becomes a single space and a missing description becomes an empty string,
		// so the separators are always written.
		builder.append("  ").append(getStudyDate()).append(" ").append(getStudyDescription());
		return builder.toString();
	}

	private String getStudyDescription() {
		String description = new WorklistOrderDescriptionExtractor().extractValue(mWorklistOrder);
		return description == null ? "" : description;
	}

	private String getStudyDate() {
		Date studyDate = WorklistOrderUtils.getOrderStudyDate(mWorklistOrder);
		// The pattern gives the full month name, a two-digit day, a comma and a four-digit year.
		return studyDate == null ? " " : new SimpleDateFormat("MMMM dd',' yyyy").format(studyDate);
	}

}
