package com.syrobex.multimethodreporting.lib;

import java.util.Date;

/**
 * Represents the server status, pass to service request for last updated and status
 *
 */
public class ReportTemplateServerStatus
{
    /**
     * Status of the update.
     *
     */
    public enum UpdateStatus
    {
        /**
         * Update has not started.
         */
        UNINITIALIZED,

        /**
         * Updates have started but none of the new data has been saved.
         */
        INITIALIZING,

        /**
         * Synchronized with the server.
         */
        SYNCHRONIZED,

        /**
         * An update with server is in progress.
         */
        SYNCHRONIZING,

        /**
         * Error occurred during last synchronization attempt.
         */
        ERROR_SYNCHRONIZING,
    }

    /**
     * Stored as milliseconds, so the caller's Date is not kept and getLastUpdated always returns a
     * new Date.
     */
    private final long mLastUpdated;
    private final UpdateStatus mStatus;
    private final String mAuthorId;

    public ReportTemplateServerStatus(final Date lastUpdated, final UpdateStatus status, final String authorId)
    {
        // A null lastUpdated throws here, so every instance has a timestamp.
        mLastUpdated = lastUpdated.getTime();
        mStatus = status;
        mAuthorId = authorId;
    }

    public Date getLastUpdated()
    {
        return new Date(mLastUpdated);
    }

    public UpdateStatus getStatus()
    {
        return mStatus;
    }

    public String getAuthorId()
    {
        return mAuthorId;
    }
    
    /**
     * True only when this status is strictly earlier than the given date; equal times give false.
     */
    public boolean isOlder(Date lastUpdated)
    {
        return getLastUpdated().before(lastUpdated);
    }

    /**
     * {@inheritDoc}
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mAuthorId == null) ? 0 : mAuthorId.hashCode());
        // The long is added and then cut to int, so only its low 32 bits count; equal statuses
        // still hash equal.
        result = (int)(prime * result + mLastUpdated);
        result = prime * result + ((mStatus == null) ? 0 : mStatus.hashCode());
        return result;
    }

    /**
     * {@inheritDoc}
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        ReportTemplateServerStatus other = (ReportTemplateServerStatus)obj;
        if (mAuthorId == null)
        {
            if (other.mAuthorId != null)
            {
                return false;
            }
        }
        else if (!mAuthorId.equals(other.mAuthorId))
        {
            return false;
        }
        if (mLastUpdated != other.mLastUpdated)
        {
            return false;
        }
        // Enum constants are singletons, so comparing by reference is enough.
        if (mStatus != other.mStatus)
        {
            return false;
        }
        return true;
    }

}
