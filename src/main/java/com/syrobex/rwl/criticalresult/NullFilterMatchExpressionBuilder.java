/*
 * A filter match expression builder, built with an empty list and null, whose addWireConstraint
 * hands each match back unchanged, so it never adds a wire constraint.
 */
package com.syrobex.rwl.criticalresult;

import DataModels.SearchFramework.Match;

import com.syrobex.lib.desktoputilities.filtering.GenericFilterMatchExpressionBuilder;
import com.syrobex.lib.guiutilities.table.filtering.MatchConverterLookup;

import java.util.Collections;

public class NullFilterMatchExpressionBuilder extends GenericFilterMatchExpressionBuilder
{
    public NullFilterMatchExpressionBuilder()
    {
        super(Collections.emptyList(), null);
    }

    @Override
    public Match addWireConstraint(Match match, MatchConverterLookup converterRegistry)
    {
        // The converter registry is ignored.
        return match;
    }
}
