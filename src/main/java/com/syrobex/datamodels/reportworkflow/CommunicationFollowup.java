/*
 * Holds one follow-up note entered against a result communication: the communication's id, who
 * entered it, when, and its text. Instances are filled through the constructors or setters, then
 * checked with checkConsistent before use. Equality and hashing rest on the follow-up id,
 * communication id, author and entry time, but not on the text. Ordering through the raw
 * Comparable puts the most recently entered follow-up first.
 */
package com.syrobex.datamodels.reportworkflow;

import com.syrobex.datamodels.user.Actor;

import java.util.Date;

/**
 * Implements the raw Comparable, so sorting calls compareTo(Object), which casts and delegates to
 * the typed overload; a collection that mixes in other types throws ClassCastException when
 * sorted.
 */
public class CommunicationFollowup implements Comparable {

    private String mFollowupId;
    private ResultCommunicationId mCommunicationId;
    private Actor mEnteredBy;
    private Date mEnteredTime;
    private String mFollowupText;

    /**
     * Leaves every field null, so checkConsistent fails until the communication id, author, entry
     * time and text are set.
     */
    public CommunicationFollowup() {
        // do nothing
    }

    public CommunicationFollowup(final String followupId, final ResultCommunicationId communicationId,
            final Actor enteredBy, final Date enteredTime, final String followupText) {
        this.mFollowupId = followupId;
        this.mCommunicationId = communicationId;
        this.mEnteredBy = enteredBy;
        this.mEnteredTime = enteredTime;
        this.mFollowupText = followupText;
    }

    /**
     * Wraps the plain string in an unknown-origin id. The result is not equal to a follow-up built
     * with a local or external id of the same string, because ResultCommunicationId equality also
     * compares origin.
     */
    @Deprecated
    public CommunicationFollowup(final String followupId, final String communicationId, final Actor enteredBy,
            final Date enteredTime, final String followupText) {
        this.mFollowupId = followupId;
        this.mCommunicationId = ResultCommunicationId.createUnknownId(communicationId);
        this.mEnteredBy = enteredBy;
        this.mEnteredTime = enteredTime;
        this.mFollowupText = followupText;
    }

    public String getFollowupId() {
        return mFollowupId;
    }

    public void setFollowupId(String followupId) {
        this.mFollowupId = followupId;
    }

    /**
     * Returns communication id to which this follow-up belongs.
     */
    public ResultCommunicationId getResultCommunicationId() {
        return mCommunicationId;
    }

    public void setResultCommunicationId(ResultCommunicationId communicationId) {
        this.mCommunicationId = communicationId;
    }

    /**
     * Requires a communication id to be set; with none, the dereference throws
     * NullPointerException.
     */
    @Deprecated
    public String getCommunicationId() {
        return mCommunicationId.getId();
    }

    @Deprecated
    public void setCommunicationId(String communicationId) {
        // Like the deprecated constructor, this stores the string as an unknown-origin id,
        // replacing any known origin the previous id carried.
        this.mCommunicationId = ResultCommunicationId.createUnknownId(communicationId);
    }

    public Actor getEnteredBy() {
        return mEnteredBy;
    }

    public void setEnteredBy(Actor enteredBy) {
        this.mEnteredBy = enteredBy;
    }

    public Date getEnteredTime() {
        return mEnteredTime;
    }

    public void setEnteredTime(Date enteredTime) {
        this.mEnteredTime = enteredTime;
    }

    public String getFollowupText() {
        return mFollowupText;
    }

    public void setFollowupText(String followupText) {
        this.mFollowupText = followupText;
    }

    /**
     * Reverses the natural order by comparing the other follow-up's time to this one's. With
     * entries at 09:00 and 10:00, the 10:00 follow-up sorts first. Both entered times must be
     * non-null.
     */
    public int compareTo(CommunicationFollowup other) {
        // Most recently entered follow-up first
        return other.getEnteredTime().compareTo(getEnteredTime());
    }

    /**
     * Ensures the required fields of the follow-up are set.
     */
    public void checkConsistent() {
        // Checks run in this order, so the exception names only the first missing field; the
        // follow-up id is not required here.
        if (mCommunicationId == null) {
            throw new IllegalStateException("communication id not set");
        }
        if (mEnteredBy == null) {
            throw new IllegalStateException("entered by not set");
        }
        if (mEnteredTime == null) {
            throw new IllegalStateException("entered time not set");
        }
        if (mFollowupText == null) {
            throw new IllegalStateException("followup text not set");
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CommunicationFollowup that = (CommunicationFollowup) o;

        // The follow-up text is never compared, so two follow-ups that differ only in text are
        // equal.
        if (mCommunicationId != null ? !mCommunicationId.equals(that.mCommunicationId)
                : that.mCommunicationId != null) {
            return false;
        }
        if (mEnteredBy != null ? !mEnteredBy.equals(that.mEnteredBy) : that.mEnteredBy != null) {
            return false;
        }
        if (mEnteredTime != null ? !mEnteredTime.equals(that.mEnteredTime) : that.mEnteredTime != null) {
            return false;
        }
        if (mFollowupId != null ? !mFollowupId.equals(that.mFollowupId) : that.mFollowupId != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal follow-ups always get equal hash codes; a
        // null field contributes 0.
        int result = 0;
        result = 31 * result + (mFollowupId != null ? mFollowupId.hashCode() : 0);
        result = 31 * result + (mCommunicationId != null ? mCommunicationId.hashCode() : 0);
        result = 31 * result + (mEnteredBy != null ? mEnteredBy.hashCode() : 0);
        result = 31 * result + (mEnteredTime != null ? mEnteredTime.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "CommunicationFollowup{" + "followupId='" + mFollowupId + '\'' + ", communicationId='"
                + mCommunicationId + '\'' + ", enteredBy=" + mEnteredBy + ", enteredTime=" + mEnteredTime
                + ", followupText='" + mFollowupText + '\'' + '}';
    }

    @Override
    public int compareTo(Object o) {
        return compareTo((CommunicationFollowup) o);
    }

}
