/*
 * Dispatches each breach to the BreachPolicy registered for the activity's class id, kept in a
 * concurrent map.
 */
package com.syrobex.core.watchdog.lib;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.UUID;

public class MonitorImpl implements Monitor
{

    private final Map<UUID, BreachPolicy> mBreachPoliciesByClassId;

    public MonitorImpl()
    {
        super();
        mBreachPoliciesByClassId = Maps.newConcurrentMap();
    }

    @Override
    public void register(UUID classId, BreachPolicy breachPolicy)
    {
        mBreachPoliciesByClassId.put(classId, breachPolicy);
    }

    @Override
    public void signalBreach(ActivityDetails details, Thread worker)
    {
        final Activity activity = details.getActivity();
        // A class id with no registered policy makes get return null and this call throw
        // NullPointerException, so register must come first.
        mBreachPoliciesByClassId.get(activity.getClassId()).mitigatePolicyBreach(activity, worker);
    }

}
