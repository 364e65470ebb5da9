/*
 * Wraps a raw integer dictation status and answers the draft, preliminary, final and discarded
 * checks by mapping that integer to the Status enum through LOOKUP. Each enum constant puts its
 * value into LOOKUP from its constructor, so the map is filled the first time Status is
 * initialized. An integer with no constant looks up as null, so all four checks return false for
 * it. UNKNOWN, CORRECTED, CORRECTION_REJECTED and SIGN_REJECTED also fall under none of the
 * checks.
 */
package com.syrobex.rwl.integration.radwhere.bidirectional.powerscribe360;

import com.syrobex.rwl.integration.radwhere.RadWhereReportStatus;
import com.syrobex.rwl.integration.radwhere.RadWhereReportStatusCreator;

import java.util.HashMap;
import java.util.Map;

public class Powerscribe360ReportStatus implements RadWhereReportStatus {

    /**
     * Adapter that lets code working through the creator interface build instances of this class.
     */
    public static final RadWhereReportStatusCreator REPORT_STATUS_CREATOR = new RadWhereReportStatusCreator() {
        @Override
        public RadWhereReportStatus createReportStatus(int dictationStatus) {
            return Powerscribe360ReportStatus.createReportStatus(dictationStatus);
        }
    };
    /**
     * Filled only by the Status constructors below; it is keyed by the integer value.
     */
    static final Map LOOKUP = new HashMap();
    private final int mStatus;

    private Powerscribe360ReportStatus(int status) {
        mStatus = status;
    }

    public static Powerscribe360ReportStatus createReportStatus(int status) {
        return new Powerscribe360ReportStatus(status);
    }

    @Override
    public boolean isDraft() {
        return Status.lookup(mStatus) == Status.DRAFT;
    }

    @Override
    public boolean isPreliminary() {
        // Three states count as preliminary: pending signature, wet read and pending correction.
        return Status.lookup(mStatus) == Status.PENDING_SIGNATURE
                || Status.lookup(mStatus) == Status.WETREAD
                || Status.lookup(mStatus) == Status.PENDING_CORRECTION;
    }

    @Override
    public boolean isFinal() {
        return Status.lookup(mStatus) == Status.FINAL;
    }

    @Override
    public boolean isDiscarded() {
        return Status.lookup(mStatus) == Status.DISCARDED;
    }

    public enum Status {

        DISCARDED(-1),
        UNKNOWN(0),
        WETREAD(1),
        DRAFT(2),
        PENDING_CORRECTION(3),
        CORRECTED(4),
        CORRECTION_REJECTED(5),
        PENDING_SIGNATURE(6),
        SIGN_REJECTED(7),
        FINAL(8);

        private final int intValue;

        Status(int value) {
            intValue = value;
            LOOKUP.put(value, this);
        }

        /**
         * Returns null for any integer without a constant, for example 9 or -2.
         */
        public static Status lookup(int status) {
            return (Status) Powerscribe360ReportStatus.LOOKUP.get(status);
        }

        public int getValue() {
            return intValue;
        }
    }

}
