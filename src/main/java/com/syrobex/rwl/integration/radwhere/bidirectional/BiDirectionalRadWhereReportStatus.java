/*
 * Wraps an integer report status from the dictation system and answers which of four states it is.
 * Each Status constant registers its number in LOOKUP from its constructor, so lookup maps 1 to 4
 * back to constants. Any other value gives null, and then every is-method returns false.
 * REPORT_STATUS_CREATOR exposes the factory through the creator interface.
 */
package com.syrobex.rwl.integration.radwhere.bidirectional;

import com.syrobex.rwl.integration.radwhere.RadWhereReportStatus;
import com.syrobex.rwl.integration.radwhere.RadWhereReportStatusCreator;

import java.util.HashMap;
import java.util.Map;

public class BiDirectionalRadWhereReportStatus implements RadWhereReportStatus {
	public static final RadWhereReportStatusCreator REPORT_STATUS_CREATOR = new RadWhereReportStatusCreator() {
		@Override
		public RadWhereReportStatus createReportStatus(final int value) {
			return BiDirectionalRadWhereReportStatus.createReportStatus(value);
		}
	};
	/**
	 * Filled only by the Status constructors, keyed by autoboxed int, so it holds exactly four
	 * entries once the enum is loaded.
	 */
	static final Map LOOKUP = new HashMap();
	private final int mStatus;

	private BiDirectionalRadWhereReportStatus(final int value) {
		mStatus = value;
	}

	public static BiDirectionalRadWhereReportStatus createReportStatus(final int value) {
		return new BiDirectionalRadWhereReportStatus(value);
	}

	@Override
	public boolean isDraft() {
		// Each query repeats the map lookup; for example a value of 3 makes only isFinal true.
		return Status.lookup(mStatus) == Status.DRAFT;
	}

	@Override
	public boolean isPreliminary() {
		return Status.lookup(mStatus) == Status.PRELIMINARY;
	}

	@Override
	public boolean isFinal() {
		return Status.lookup(mStatus) == Status.FINAL;
	}

	@Override
	public boolean isDiscarded() {
		return Status.lookup(mStatus) == Status.DISCARDED;
	}

	@SuppressWarnings({"unchecked"})
	public enum Status {

		DRAFT(1),
		PRELIMINARY(2),
		FINAL(3),
		DISCARDED(4);

		private final int intValue;

		private Status(final int value) {
			intValue = value;
			// Registration happens here because an enum constructor cannot touch the enum's own
			// static fields, so the map lives in the outer class.
			LOOKUP.put(value, this);
		}

		public static Status lookup(final int value) {
			return (Status) LOOKUP.get(value);
		}

		public int getValue() {
			return intValue;
		}
	}
}
