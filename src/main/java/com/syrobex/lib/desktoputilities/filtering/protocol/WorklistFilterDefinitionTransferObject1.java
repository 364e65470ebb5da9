/*
 * Converts a NamedMatch to and from a transfer form that holds its name, its match and its
 * contextual flag; readResolve builds a new NamedMatch from these three fields.
 */
package com.syrobex.lib.desktoputilities.filtering.protocol;

import DataModels.SearchFramework.Match;

import com.syrobex.lib.desktoputilities.filtering.NamedMatch;

public class WorklistFilterDefinitionTransferObject1
{
    private String mColumnName;
    private Match mMatch;
    private boolean mContextual;

    public WorklistFilterDefinitionTransferObject1()
    {
    }

    public WorklistFilterDefinitionTransferObject1(NamedMatch namedMatch)
    {
        mContextual = namedMatch.isContextual();
        mColumnName = namedMatch.getName();
        // The match from the named match is passed through the Match constructor, and that result
        // is stored rather than the original reference.
        mMatch = new Match(buildMatch(namedMatch));
    }

    private Match buildMatch(NamedMatch todoFilter)
    {
        return todoFilter.getMatch();
    }

    public NamedMatch readResolve()
    {
        return new NamedMatch(mColumnName, mMatch, mContextual);
    }
}
