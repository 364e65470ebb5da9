/*
 * Pairs a value with its recording domain. Both are fixed at construction without null checks, and
 * the package-private constructor limits creation to this package.
 */
package com.syrobex.core.eventrecording.lib;

import com.syrobex.core.eventrecording.lib.DomainValue;
import com.syrobex.core.eventrecording.lib.EventRecordingDomain;

public class DomainValueImpl<T>
    implements DomainValue<T>
{
    private final T mValue;

    private final EventRecordingDomain mDomain;

    DomainValueImpl( final EventRecordingDomain domain, final T value )
    {
        mValue = value;
        mDomain = domain;
    }

    @Override
    public EventRecordingDomain getDomain()
    {
        return mDomain;
    }

    @Override
    public T getValue()
    {
        return mValue;
    }

}
