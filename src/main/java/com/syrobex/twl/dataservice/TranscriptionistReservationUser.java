/*
 * Adapts a Transcriptionist to ReservationUser: username and person name are read from the wrapped
 * transcriptionist on each call, and getUnderlyingUser returns that same object.
 */
package com.syrobex.twl.dataservice;

import com.syrobex.datamodels.transcriptionistworklist.Transcriptionist;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;
import com.syrobex.lib.desktoputilities.reservation.ReservationUser;

/**
 * An adapter for a {@link Transcriptionist} to the {@link ReservationUser}
 * interface.
 */
public class TranscriptionistReservationUser implements ReservationUser {

	private final Transcriptionist mTranscriptionist;

	/**
	 * Stored as given; with null, getUsername and getPersonName throw NullPointerException while
	 * getUnderlyingUser returns null.
	 */
	public TranscriptionistReservationUser(final Transcriptionist user) {
		mTranscriptionist = user;
	}

	@Override
	public String getUsername() {
		return mTranscriptionist.getUsername();
	}

	@Override
	public WorklistPersonName getPersonName() {
		return mTranscriptionist.getPersonName();
	}

	@Override
	public Transcriptionist getUnderlyingUser() {
		return mTranscriptionist;
	}

}
