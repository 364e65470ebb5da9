/*
 * Describes one notification delivery for a review: its id, its kind (peer or technologist
 * review), an owner id, a user id, when it was inserted, and its retry state. The nested
 * NotificationType maps each kind to a short code, and the String overload of setType parses that
 * code. Equality and hashing use only the id, insert time, owner and type, so the last attempt
 * time and retry count can change without affecting set or map lookups.
 */
package com.syrobex.datamodels.workflowquality;

import java.io.Serializable;
import java.util.Date;

/**
 * A data model representing a notification delivery for a peer review or a technologist review.
 */
public class PeerReviewNotificationEvent implements Serializable {
    private Long mId;
    private NotificationType mType;
    private Long mOwnerId;
    private Long mUserId;
    private Date mInsertTime;
    private Date mLastAttemptTime;
    private Integer mRetries;

    /**
     * An enumeration class for the type of notification event.
     */
    public enum NotificationType {
        /**
         * Codes are what parseNotificationType matches and what getTypeCode returns.
         */
        PEER_REVIEW ("PRW"), 
        TECH_REVIEW ("TRW");
        
        private final String mCode;
        
        private NotificationType(String code) {
            mCode = code;
        }
        
        public String getCode() {
            return mCode;
        }
        
        /**
         * Helper method that parses a case insensitive string of notification type 
         * and returns the appropriate one.
         * 
         * @param notification - the notification type string.
         * @return NotificationType
         */
        public static NotificationType parseNotificationType(String notification) {
            // Matches each constant's code, not its enum name, ignoring case: "prw" and "PRW" both
            // give PEER_REVIEW, while "PEER_REVIEW" matches no code and throws.
            for (NotificationType notificationType : NotificationType.values()) {
                // equalsIgnoreCase returns false for null, so a null argument falls through to the
                // IllegalArgumentException rather than a NullPointerException.
                if (notificationType.getCode().equalsIgnoreCase(notification)) {
                    return notificationType;
                }
            }
            throw new IllegalArgumentException("Unknown notification type: " + notification);
        }
    }

    public Long getId() {
        return mId;
    }

    public void setId(Long id) {
        mId = id;
    }

    public NotificationType getType() {
        return mType;
    }

    public String getTypeCode() {
        // Requires a type to be set; with mType null this throws NullPointerException.
        return mType.getCode();
    }

    public void setType(NotificationType type) {
        mType = type;
    }

    public void setType(String type) {
        // An unrecognised code propagates IllegalArgumentException, and the current type is kept.
        mType = NotificationType.parseNotificationType(type);
    }

    public Long getOwnerId() {
        return mOwnerId;
    }

    public void setOwnerId(Long ownerId) {
        mOwnerId = ownerId;
    }

    public Long getUserId() {
        return mUserId;
    }

    public void setUserId(Long userId) {
        mUserId = userId;
    }

    public Date getInsertTime() {
        return mInsertTime;
    }

    public void setInsertTime(Date insertTime) {
        mInsertTime = insertTime;
    }

    public Date getLastAttemptTime() {
        return mLastAttemptTime;
    }

    public void setLastAttemptTime(Date lastAttemptTime) {
        mLastAttemptTime = lastAttemptTime;
    }

    public Integer getRetries() {
        return mRetries;
    }

    public void setRetries(Integer retries) {
        mRetries = retries;
    }

    /**
     * Uses the same four fields as equals. The user id, last attempt time and retries are left
     * out, so two events that differ only in those are equal and hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mId == null) ? 0 : mId.hashCode());
        result = prime * result
                + ((mInsertTime == null) ? 0 : mInsertTime.hashCode());
        result = prime * result
                + ((mOwnerId == null) ? 0 : mOwnerId.hashCode());
        result = prime * result + ((mType == null) ? 0 : mType.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PeerReviewNotificationEvent other = (PeerReviewNotificationEvent) obj;
        if (mId == null) {
            if (other.mId != null)
                return false;
        } else if (!mId.equals(other.mId))
            return false;
        if (mInsertTime == null) {
            if (other.mInsertTime != null)
                return false;
        } else if (!mInsertTime.equals(other.mInsertTime))
            return false;
        if (mOwnerId == null) {
            if (other.mOwnerId != null)
                return false;
        } else if (!mOwnerId.equals(other.mOwnerId))
            return false;
        // Enum constants are singletons, so an identity check is enough, and it handles null on
        // either side.
        if (mType != other.mType)
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "PeerReviewNotificationDelivery [mDeliveryId=" + mId
                + ", mType=" + mType + ", mOwnerId=" + mOwnerId + ", mUserId="
                + mUserId + ", mInsertTime=" + mInsertTime
                + ", mLastAttemptTime=" + mLastAttemptTime + ", mRetries="
                + mRetries + "]";
    }
}
