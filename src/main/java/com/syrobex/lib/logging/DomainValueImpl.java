/*
 * Holds a fixed pair of an event-recording domain and a value, returned unchanged by the
 * DomainValue getters; both are stored as given, with no null checks.
 */
package com.syrobex.lib.logging;

import com.syrobex.core.eventrecording.lib.DomainValue;
import com.syrobex.core.eventrecording.lib.EventRecordingDomain;

public class DomainValueImpl implements DomainValue
{
    public DomainValueImpl(EventRecordingDomain a_domain, Object a_value)
    {
        mValue = a_value;
        mDomain = a_domain;
    }

    public EventRecordingDomain getDomain()
    {
        return mDomain;
    }

    public Object getValue()
    {
        return mValue;
    }

    private final Object mValue;
    private final EventRecordingDomain mDomain;
}
