/*
 * Marker interface with no methods, used as the argument type of ExtractorFactory.create.
 */
package com.syrobex.lib.guiutilities.table.generic;

public interface GenericModel
{
}
