/*
 * Attribute and value pair used by the style members of the state annotations.
 */
package com.syrobex.core.statemachine.lib;

public @interface DrawingStyle {

   String attribute();

   String value();

}
