/*
 * Derives a filter name from a set of column filter definitions.
 */
package com.syrobex.lib.desktoputilities.filtering;

import com.syrobex.lib.guiutilities.table.filtering.ColumnFilterDefinition;

import java.util.Set;

public interface FilterNameGenerator
{
	String generateFilterName(Set<ColumnFilterDefinition> pColumnFilterDefinitions);
}
