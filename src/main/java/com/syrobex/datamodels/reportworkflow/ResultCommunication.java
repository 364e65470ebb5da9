/*
 * Models a critical result communication for an order, keyed by accession number. It records who
 * entered it and when, along with status, priority and priority level, assignment, completion and
 * follow-ups. Status drives the domain checks: isCompleted treats DONE and ACKNOWLEDGED as
 * finished, and the nested Status enum maps short codes or constant names to values, falling back
 * to UNKNOWN. getMillisUntilDue adds the level's due-in minutes to the entered time, and
 * checkConsistent enforces the required fields and the completed-by/completed-time pairing.
 * Equality and hashing use six fields only, so two communications with different ids can still be
 * equal.
 */
package com.syrobex.datamodels.reportworkflow;

import com.syrobex.datamodels.user.Actor;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ResultCommunication {

    /**
     * getCompletedStatuses wraps this same array, so writing to one of its elements changes what
     * isCompleted accepts.
     */
    public static final Status[] COMPLETED_STATUSES = { Status.DONE, Status.ACKNOWLEDGED };

    /**
     * Legacy priority codes held as strings in mPriority. ResultCommunicationFilter's legacy
     * comparator ranks "1" above any other value and treats all other values as ties.
     */
    public static final String PRIORITY_URGENT = "1";
    public static final String PRIORITY_IMPORTANT = "2";

    private ResultCommunicationId mCommunicationId;
    private String mAccessionNumber;
    private Actor mEnteredBy;
    private Date mEnteredTime;
    private String mInstruction;
    private Actor mCompletedBy;
    private Date mCompletedTime;
    private Status mStatus;
    private String mPriority;
    /**
     * Supplies the due-in minutes for getMillisUntilDue and the exigency for the filter's
     * priority-level comparator, so it must be set before either is used.
     */
    private ResultPriorityLevel mLevel;
    private String mFinding;
    private String mCommunicatedTo;
    private Actor mAssignedTo;
    private Date mAssignedTime;
    private String mComment;
    private Date mLastModifiedTime;
    /**
     * Raw list stored by reference: the setter keeps the caller's list without copying it.
     */
    private List mCommunicationFollowups;

    public ResultCommunication() {
        // do nothing
    }

    /**
     * Shallow copy: the new object holds the same id, Actor, Date and follow-up list instances as
     * other, so changing a shared Date or the list through one object shows in both.
     */
    public ResultCommunication(ResultCommunication other) {
        setResultCommunicationId(other.getResultCommunicationId());
        setAccessionNumber(other.getAccessionNumber());
        setEnteredBy(other.getEnteredBy());
        setEnteredTime(other.getEnteredTime());
        setInstruction(other.getInstruction());
        setCompletedBy(other.getCompletedBy());
        setCompletedTime(other.getCompletedTime());
        setStatus(other.getStatus());
        setPriority(other.getPriority());
        setCommunicationFollowups(other.getCommunicationFollowups());
        setLevel(other.getLevel());
        setFinding(other.getFinding());
        setCommunicatedTo(other.getCommunicatedTo());
        setAssignedTo(other.getAssignedTo());
        setAssignedTime(other.getAssignedTime());
        setComment(other.getComment());
        setLastModifiedTime(other.getLastModifiedTime());
    }

    // -------------------------------------------------------------------------
    // Domain Logic
    // -------------------------------------------------------------------------

    public static List getCompletedStatuses() {
        // Arrays.asList gives a fixed-size list backed by COMPLETED_STATUSES, so add and remove
        // throw UnsupportedOperationException.
        return Arrays.asList(COMPLETED_STATUSES);
    }

    public boolean isCompleted() {
        // A null status counts as not completed; for example, IN_PROGRESS gives false and
        // ACKNOWLEDGED gives true.
        return mStatus != null && getCompletedStatuses().contains(mStatus);
    }

    public boolean isAcknowledged() {
        return mStatus == Status.ACKNOWLEDGED;
    }

    public boolean isViewed() {
        return mStatus == Status.VIEWED;
    }

    // -------------------------------------------------------------------------
    // Accessors
    // -------------------------------------------------------------------------

    /**
     * Returns communication id.
     */
    public ResultCommunicationId getResultCommunicationId() {
        return mCommunicationId;
    }

    public void setResultCommunicationId(ResultCommunicationId communicationId) {
        this.mCommunicationId = communicationId;
    }

    @Deprecated
    public String getCommunicationId() {
        // Requires a communication id to be set; with none, this throws NullPointerException.
        return mCommunicationId.getId();
    }

    @Deprecated
    public void setCommunicationId(String communicationId) {
        // The plain string becomes an unknown-origin id, so it won't equal a local or external id
        // with the same string.
        this.mCommunicationId = ResultCommunicationId.createUnknownId(communicationId);
    }

    public String getAccessionNumber() {
        return mAccessionNumber;
    }

    public void setAccessionNumber(String accessionNumber) {
        this.mAccessionNumber = accessionNumber;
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

    public String getInstruction() {
        return mInstruction;
    }

    public void setInstruction(String instruction) {
        this.mInstruction = instruction;
    }

    public Actor getCompletedBy() {
        return mCompletedBy;
    }

    public void setCompletedBy(Actor completedBy) {
        this.mCompletedBy = completedBy;
    }

    public Date getCompletedTime() {
        return mCompletedTime;
    }

    public void setCompletedTime(Date completedDatetime) {
        this.mCompletedTime = completedDatetime;
    }

    public Status getStatus() {
        return mStatus;
    }

    public void setStatus(Status status) {
        this.mStatus = status;
    }

    public String getPriority() {
        return mPriority;
    }

    public void setPriority(String priority) {
        this.mPriority = priority;
    }

    public List getCommunicationFollowups() {
        return mCommunicationFollowups;
    }

    public void setCommunicationFollowups(List communicationFollowups) {
        this.mCommunicationFollowups = communicationFollowups;
    }

    public ResultPriorityLevel getLevel() {
        return mLevel;
    }

    public void setLevel(ResultPriorityLevel level) {
        this.mLevel = level;
    }

    public String getFinding() {
        return mFinding;
    }

    public void setFinding(String finding) {
        this.mFinding = finding;
    }

    public String getCommunicatedTo() {
        return mCommunicatedTo;
    }

    public void setCommunicatedTo(String communicatedTo) {
        this.mCommunicatedTo = communicatedTo;
    }

    public Actor getAssignedTo() {
        return mAssignedTo;
    }

    public void setAssignedTo(Actor assignedTo) {
        this.mAssignedTo = assignedTo;
    }

    public Date getAssignedTime() {
        return mAssignedTime;
    }

    public void setAssignedTime(Date assignedTime) {
        this.mAssignedTime = assignedTime;
    }

    public String getComment() {
        return mComment;
    }

    public void setComment(String comment) {
        this.mComment = comment;
    }

    public boolean isCommentAvailable() {
        // StringUtils.isNotBlank returns false for a null, empty or whitespace-only comment.
        return StringUtils.isNotBlank(mComment);
    }

    public Date getLastModifiedTime() {
        return mLastModifiedTime;
    }

    public void setLastModifiedTime(Date lastModifiedTime) {
        this.mLastModifiedTime = lastModifiedTime;
    }

    // -------------------------------------------------------------------------
    // Methods
    // -------------------------------------------------------------------------

    public long getMillisUntilDue() {
        // Requires non-null entered time and level; either one missing throws
        // NullPointerException.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getEnteredTime());

        // Due time is the entered time plus the level's due-in minutes
        calendar.add(Calendar.MINUTE, getLevel().getDueInTime());

        // Example: entered at 10:00 with 30 due-in minutes gives a due time of 10:30. At 10:20
        // this returns 600000, and at 10:45 it returns -900000, so a negative result means
        // overdue.
        Date now = new Date();
        long dueTime = calendar.getTimeInMillis();
        return dueTime - now.getTime();
    }

    /**
     * Sorts ascending by entered time, oldest first. Both entered times must be non-null, and
     * non-ResultCommunication elements fail the cast.
     */
    public static Comparator createEnteredTimeComparator() {
        return new Comparator() {
            public int compare(ResultCommunication first, ResultCommunication second) {
                return first.getEnteredTime().compareTo(second.getEnteredTime());
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compare((ResultCommunication) o1, (ResultCommunication) o2);
            }
        };
    }

    /**
     * Ensures the required fields of the communication are set.
     */
    public void checkConsistent() {
        // Checks run in this order, so only the first missing field is reported; the communication
        // id, level and finding are not required.
        if (mAccessionNumber == null) {
            throw new IllegalStateException("accessionNumber not set");
        }
        if (mEnteredBy == null) {
            throw new IllegalStateException("entered by not set");
        }
        if (mEnteredTime == null) {
            throw new IllegalStateException("entered time not set");
        }
        if (mStatus == null) {
            throw new IllegalStateException("status not set");
        }
        if (mPriority == null) {
            throw new IllegalStateException("priority not set");
        }
        // completed by and completed time must be both set or both unset
        if (mCompletedBy != null && mCompletedTime == null) {
            // Together with the next check, this rejects half-completed records: a completer
            // without a time, or a time without a completer.
            throw new IllegalStateException("completed by set but completed time not set");
        }
        if (mCompletedBy == null && mCompletedTime != null) {
            throw new IllegalStateException("completed time set but completed by not set ");
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the same six fields as equals, so equal communications get equal hash codes.
        result = prime * result + ((mAccessionNumber == null) ? 0 : mAccessionNumber.hashCode());
        result = prime * result + ((mEnteredBy == null) ? 0 : mEnteredBy.hashCode());
        result = prime * result + ((mEnteredTime == null) ? 0 : mEnteredTime.hashCode());
        result = prime * result + ((mFinding == null) ? 0 : mFinding.hashCode());
        result = prime * result + ((mLevel == null) ? 0 : mLevel.hashCode());
        result = prime * result + ((mStatus == null) ? 0 : mStatus.hashCode());
        return result;
    }

    /**
     * Indicates whether this ResultCommunication is equal to the specified object.
     * 
     * Equality is based on the following fields.
     * <ul>
     * <li>mAccessionNumber</li>
     * <li>mEnteredBy</li>
     * <li>mEnteredTime</li>
     * <li>mFinding</li>
     * <li>mLevel</li>
     * <li>mStatus</li>
     * </ul>
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        ResultCommunication other = (ResultCommunication) obj;

        if (mAccessionNumber == null) {
            if (other.mAccessionNumber != null) {
                return false;
            }
        } else if (!mAccessionNumber.equals(other.mAccessionNumber)) {
            return false;
        }

        if (mEnteredBy == null) {
            if (other.mEnteredBy != null) {
                return false;
            }
        } else if (!mEnteredBy.equals(other.mEnteredBy)) {
            return false;
        }

        if (mEnteredTime == null) {
            if (other.mEnteredTime != null) {
                return false;
            }
        } else if (!mEnteredTime.equals(other.mEnteredTime)) {
            return false;
        }

        if (mFinding == null) {
            if (other.mFinding != null) {
                return false;
            }
        } else if (!mFinding.equals(other.mFinding)) {
            return false;
        }

        if (mLevel == null) {
            if (other.mLevel != null) {
                return false;
            }
        } else if (!mLevel.equals(other.mLevel)) {
            return false;
        }

        // Status is an enum, so comparing references covers both equal values and two nulls.
        if (mStatus != other.mStatus) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return "ResultCommunication{" + "communicationId='" + mCommunicationId + '\'' + ", accessionNumber='"
                + mAccessionNumber + '\'' + ", enteredBy=" + mEnteredBy + ", enteredTime=" + mEnteredTime
                + ", instruction='" + mInstruction + '\'' + ", completedBy=" + mCompletedBy + ", completedTime="
                + mCompletedTime + ", status=" + mStatus + ", priority='" + mPriority + '\'' + ", level=" + mLevel
                + ", finding='" + mFinding + '\'' + ", communicatedTo='" + mCommunicatedTo + '\'' + ", assignedTo="
                + mAssignedTo + ", assignedTime=" + mAssignedTime + ", comment='" + mComment + '\'' + ", follow-ups="
                + mCommunicationFollowups + '}';
    }

    // -------------------------------------------------------------------------
    // Inner classes
    // -------------------------------------------------------------------------

    public enum Status {

        /**
         * Each constant carries a one-letter code read by getStatus; UNKNOWN's empty code means
         * getStatus("") also returns UNKNOWN.
         */
        DONE("D"),
        IN_PROGRESS("I"),
        TO_BE_CALLED("T"),
        ACKNOWLEDGED("A"),
        VIEWED("V"),
        UNKNOWN("");

        public String mStatusCode;
        /**
         * Built on the first getStatus call and reused afterward; it maps each status code to its
         * constant.
         */
        private static Map mStatusCodeMap;

        Status(String statusCodeStr) {
            mStatusCode = statusCodeStr;
        }

        /**
         * @return Status enumeration value that corresponds to given status code string.
         */
        public static Status getStatus(String statusCodeStr) {
            // The map is filled once, from values(). A code outside the six, such as "X" or null,
            // finds no entry and yields UNKNOWN rather than null.
            if (mStatusCodeMap == null) {
                mStatusCodeMap = new HashMap();
                for (Status status : Status.values()) {
                    mStatusCodeMap.put(status.getStatusCode(), status);
                }
            }

            Status status = (Status) mStatusCodeMap.get(statusCodeStr);
            return status == null ? Status.UNKNOWN : status;
        }

        public String getStatusCode() {
            return mStatusCode;
        }

        /**
         * Matches constant names such as "DONE", not codes such as "D". Any failure, including
         * IllegalArgumentException for an unknown name or NullPointerException for null, returns
         * UNKNOWN.
         */
        public static Status lookup(String name) {
            try {
                return valueOf(name);
            } catch (Exception e) {
                return UNKNOWN;
            }
        }
    }
}
