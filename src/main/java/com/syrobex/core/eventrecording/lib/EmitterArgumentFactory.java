/*
 * Builds recorder arguments in two families. The NamedValue overloads key a value by a string
 * name, and the DomainValue overloads key it by an EventRecordingDomain. The int, long, boolean,
 * float and double overloads return the matching boxed type. The unit overloads wrap a long
 * magnitude and an enum constant as a UnitValue.
 */
package com.syrobex.core.eventrecording.lib;

public interface EmitterArgumentFactory {

   <T> NamedValue<T> newArgument(String name, T value);

   NamedValue<Integer> newArgument(String name, int value);

   NamedValue<Long> newArgument(String name, long value);

   NamedValue<Boolean> newArgument(String name, boolean value);

   NamedValue<Float> newArgument(String name, float value);

   NamedValue<Double> newArgument(String name, double value);

   <T extends Enum<T>> NamedValue<UnitValue<T>> newArgument(String name, long value, T unit);

   <T> DomainValue<T> newArgument(EventRecordingDomain domain, T value);

   /**
    * Same primitive set as the named overloads above, with the domain taking the place of the
    * name.
    */
   DomainValue<Integer> newArgument(EventRecordingDomain domain, int value);

   DomainValue<Long> newArgument(EventRecordingDomain domain, long value);

   DomainValue<Boolean> newArgument(EventRecordingDomain domain, boolean value);

   DomainValue<Float> newArgument(EventRecordingDomain domain, float value);

   DomainValue<Double> newArgument(EventRecordingDomain domain, double value);

   <T extends Enum<T>> DomainValue<UnitValue<T>> newArgument(EventRecordingDomain domain, long value, T unit);
}
