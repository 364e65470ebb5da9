/*
 * Tracks running activities by instance id and checks them against stroke policies chosen by
 * activity class. Callers first register a policy for a class id. taskStarted then pairs the
 * initial details with that policy and the worker thread, stroke replaces the stored details, and
 * taskStopped removes the entry. verifyActivities evaluates each entry's policy on its latest
 * details and reports breaches to the given Monitor. Both maps are concurrent and the details
 * field is volatile, so these calls may come from different threads.
 */
package com.syrobex.core.watchdog.lib;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.core.eventrecording.lib.InfoGranularity;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentMap;

/**
 * Responsible for maintaining the list of started activities.
 */
public class WatchdogImpl implements Watchdog
{

    private final EventRecorder mEventRecorder;

    private final ConcurrentMap<UUID, ActivityElement<?>> mStartedActivitiesByActivityId;

    private final ConcurrentMap<UUID, StrokePolicy<?>> mStrokePoliciesByActivityClass;

    /**
     * The policy is fixed when the activity starts, so registering a new policy for the class
     * later affects only activities started afterwards.
     */
    private static final class ActivityElement<T extends ActivityDetails>
    {

        private final Activity mActivity;

        private final StrokePolicy<T> mPolicy;

        private final Thread mWorker;

        /**
         * Volatile so that a stroke written on the worker thread is seen, without locking, by the
         * thread running verifyActivities.
         */
        private volatile T mLastDetails;

        private ActivityElement(T initialActivityDetails, StrokePolicy<T> policy, Thread worker)
        {
            super();

            mActivity = initialActivityDetails.getActivity();
            mPolicy = policy;
            mWorker = worker;
            mLastDetails = initialActivityDetails;
        }

        private void update(T details)
        {
            mLastDetails = details;
        }

        private boolean isBreached()
        {
            return mPolicy.isBreached(mLastDetails);
        }

        private T getLastDetails()
        {
            return mLastDetails;
        }

        private Thread getWorker()
        {
            return mWorker;
        }

        private UUID getInstanceId()
        {
            return mActivity.getInstanceId();
        }
    }

    public WatchdogImpl(EventRecorder eventRecorder)
    {
        super();
        mEventRecorder = eventRecorder;
        mStartedActivitiesByActivityId = Maps.newConcurrentMap();
        mStrokePoliciesByActivityClass = Maps.newConcurrentMap();
    }

    @Override
    public void verifyActivities(Monitor monitor)
    {
        // Iterates a snapshot, so activities started or stopped during the pass, including by a
        // breach policy, do not disturb the loop. A breached activity stays watched and is
        // signaled again on every later pass until it is stopped.
        final List<ActivityElement<?>> activities = Lists.newArrayList(mStartedActivitiesByActivityId.values());
        for (final ActivityElement<?> activity : activities)
        {
            if (activity.isBreached())
            {
                mEventRecorder.tag(InfoGranularity.minutia).info("9d35893e-9cb8-4e5d-84f5-08ffdb75047e", "Activity {1} has breached its policy", mEventRecorder.newArgument("UUID", activity.getInstanceId()));
                monitor.signalBreach(activity.getLastDetails(), activity.getWorker());
            }
        }
    }

    @Override
    public <T extends ActivityDetails> void register(UUID classId, StrokePolicy<T> strokePolicy)
    {
        mStrokePoliciesByActivityClass.put(classId, strokePolicy);
    }

    @Override
    public <T extends ActivityDetails> void taskStarted(T initialTaskDetails, Thread worker)
    {
        final Activity activity = initialTaskDetails.getActivity();

        // The policy is found by the activity's class id. The cast to StrokePolicy<T> is
        // unchecked, so details of a type the policy does not expect only fail when isBreached
        // runs.
        @SuppressWarnings("unchecked") final StrokePolicy<T> strokePolicy = (StrokePolicy<T>)mStrokePoliciesByActivityClass.get(activity.getClassId());

        if (strokePolicy == null)
        {
            throw new IllegalStateException("Attempted to start a task that has not been registered with a StrokePolicy!");
        }

        final ActivityElement<T> element = new ActivityElement<>(initialTaskDetails, strokePolicy, worker);
        // putIfAbsent checks and inserts atomically, so when the same instance id is started twice
        // at once, the first entry stays and the second call throws.
        final ActivityElement<?> previousActivity = mStartedActivitiesByActivityId.putIfAbsent(activity.getInstanceId(), element);
        if (previousActivity != null)
        {
            throw new IllegalStateException("Activity was already started!");
        }

        mEventRecorder.tag(InfoGranularity.minutia).info("764f9617-c5c2-4566-829f-c4dac1c7084e", "Started watching activity instance {1}, now watching {2} activities", mEventRecorder.newArgument("UUID", activity.getInstanceId()), mEventRecorder.newArgument("quantity", mStartedActivitiesByActivityId.size()));
    }

    @Override
    public void taskStopped(Activity task)
    {
        // Removing an unknown or already stopped instance id does nothing, but it is still logged.
        mStartedActivitiesByActivityId.remove(task.getInstanceId());
        mEventRecorder.tag(InfoGranularity.minutia).info("806c81f0-abd2-4edb-a1c5-a9f598db6a29", "Unregistered activity instance {1}, now watching {2} activities", mEventRecorder.newArgument("UUID", task.getInstanceId()), mEventRecorder.newArgument("quantity", mStartedActivitiesByActivityId.size()));
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ActivityDetails> void stroke(T details)
    {
        // Only the details are replaced; the worker and policy recorded at start stay unchanged.
        final ActivityElement<T> element = (ActivityElement<T>)mStartedActivitiesByActivityId.get(details.getActivity().getInstanceId());

        // If the activity states returned by this method does not match a given
        // policy - boom!
        element.update(details);
        mEventRecorder.tag(InfoGranularity.minutia).info("080d15a6-d483-4217-9e13-1aef1cedb419", "Received a stroke from activity {1}", mEventRecorder.newArgument("UUID", details.getActivity().getInstanceId()));
    }

}
