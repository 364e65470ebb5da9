/*
 * An immutable pairing of an activity with the timestamp of its last stroke. TimestampStrokePolicy
 * subtracts that timestamp from its clock's epoch milliseconds, so it must use that unit.
 */
package com.syrobex.core.watchdog.lib;

public class TimestampActivityDetailsImpl implements TimestampActivityDetails
{

    private final long mLastStrokeTimestamp;

    private final Activity mActivity;

    public TimestampActivityDetailsImpl(Activity activity, long lastStrokeTimestamp)
    {
        super();
        mActivity = activity;
        mLastStrokeTimestamp = lastStrokeTimestamp;
    }

    @Override
    public long getLastStrokeTimestamp()
    {
        return mLastStrokeTimestamp;
    }

    @Override
    public Activity getActivity()
    {
        return mActivity;
    }

}
