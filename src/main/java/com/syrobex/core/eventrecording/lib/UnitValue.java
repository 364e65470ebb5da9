/*
 * A raw long magnitude paired with a constant of the enum U that names its unit.
 */
package com.syrobex.core.eventrecording.lib;

public interface UnitValue<U extends Enum<U>> {

   long getValue();

   U getUnit();
}
