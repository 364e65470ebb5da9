package com.syrobex.tools.lib.backgroundthread;

public abstract class AbstractBackgroundTask implements BackgroundTask
{
    /**
     * Expiry is measured from when the object was constructed, not from when it was scheduled.
     */
    private final long mCreationTime = System.currentTimeMillis();
    private final long mRetryPeriod;
    private final long mExpiryTimeout;

    public AbstractBackgroundTask(long retryPeriod, long expiryTimeout)
    {
        mRetryPeriod = retryPeriod;
        mExpiryTimeout = expiryTimeout;
    }

    public Object getId()
    {
        //we don't care about uniqueness here. If we did, we'd expect
        //subclasses to pass in an arguably meaningful id object
        return this;
    }

    public boolean isExpired()
    {
        long currentTime = System.currentTimeMillis();
        // For example, created at 1000 ms with a 500 ms timeout, the task is expired from 1500 ms
        // onward.
        return currentTime >= (mCreationTime + getExpiryTimeout());
    }

    public long getExpiryTimeout()
    {
        return mExpiryTimeout;
    }

    @Override
    public long getRetryPeriod()
    {
        return mRetryPeriod;
    }

    @Override
    public abstract boolean execute() throws Exception;

    @Override
    public abstract void cleanUp();
}
