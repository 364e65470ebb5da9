/*
 * Accepts a combined set of table filters to apply as the current selection.
 */
package com.syrobex.lib.desktoputilities.filtering;

public interface FilterController
{
	void applyFilter(CombinedTableFilterDefinition pCombinedFilterDefinition);
}
