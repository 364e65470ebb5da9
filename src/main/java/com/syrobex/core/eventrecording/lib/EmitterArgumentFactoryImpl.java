/*
 * Builds the arguments that event emitters attach to a record: a value paired either with a string
 * attribute name (NamedValue) or with an EventRecordingDomain (DomainValue). Each primitive
 * overload boxes its value and passes it to the matching generic overload. The unit overloads
 * first wrap a long and an enum unit in a UnitValue and then delegate the same way, so every call
 * ends in one of the two constructors. The class holds no state, so the module can bind it as a
 * singleton.
 */
package com.syrobex.core.eventrecording.lib;

import com.syrobex.core.eventrecording.lib.DomainValue;
import com.syrobex.core.eventrecording.lib.EmitterArgumentFactory;
import com.syrobex.core.eventrecording.lib.EventRecordingDomain;
import com.syrobex.core.eventrecording.lib.NamedValue;
import com.syrobex.core.eventrecording.lib.UnitValue;

public class EmitterArgumentFactoryImpl implements EmitterArgumentFactory {

    @Override
    public <T extends Object> DomainValue<T> newArgument(final EventRecordingDomain domain, final T value) {
        return new DomainValueImpl<T>(domain, value);
    }

    @Override
    public <T extends Object> NamedValue<T> newArgument(final String attribute, final T value) {
        return new NamedValueImpl<T>(attribute, value);
    }

    @Override
    public NamedValue<Integer> newArgument(final String attribute, final int value) {
        // Integer.valueOf yields an Integer, and Java tries overloads without unboxing first, so
        // this call resolves to the generic (String, T) overload rather than to itself; the other
        // primitive overloads rely on the same rule.
        return newArgument(attribute, Integer.valueOf(value));
    }

    @Override
    public NamedValue<Long> newArgument(final String attribute, final long value) {
        return newArgument(attribute, Long.valueOf(value));
    }

    @Override
    public NamedValue<Boolean> newArgument(final String attribute, final boolean value) {
        return newArgument(attribute, Boolean.valueOf(value));
    }

    @Override
    public NamedValue<Float> newArgument(final String attribute, final float value) {
        return newArgument(attribute, Float.valueOf(value));
    }

    @Override
    public NamedValue<Double> newArgument(final String attribute, final double value) {
        return newArgument(attribute, Double.valueOf(value));
    }

    @Override
    public DomainValue<Integer> newArgument(final EventRecordingDomain domain, final int value) {
        return newArgument(domain, Integer.valueOf(value));
    }

    @Override
    public DomainValue<Long> newArgument(final EventRecordingDomain domain, final long value) {
        return newArgument(domain, Long.valueOf(value));
    }

    @Override
    public DomainValue<Boolean> newArgument(final EventRecordingDomain domain, final boolean value) {
        return newArgument(domain, Boolean.valueOf(value));
    }

    @Override
    public DomainValue<Float> newArgument(final EventRecordingDomain domain, final float value) {
        return newArgument(domain, Float.valueOf(value));
    }

    @Override
    public DomainValue<Double> newArgument(final EventRecordingDomain domain, final double value) {
        return newArgument(domain, Double.valueOf(value));
    }

    @Override
    public <T extends Enum<T>> NamedValue<UnitValue<T>> newArgument(final String attribute, final long value,
            final T unit) {
        // For example ("elapsed", 250L, TimeUnit.MILLISECONDS) returns a NamedValue named
        // "elapsed" whose value is a UnitValue holding 250 and MILLISECONDS.
        return newArgument(attribute, newUnitValue(value, unit));
    }

    @Override
    public <T extends Enum<T>> DomainValue<UnitValue<T>> newArgument(final EventRecordingDomain domain,
            final long value, final T unit) {
        return newArgument(domain, newUnitValue(value, unit));
    }

    private static <T extends Enum<T>> UnitValue<T> newUnitValue(final long value, final T unit) {
        return new UnitValueImpl<T>(value, unit);
    }
}
