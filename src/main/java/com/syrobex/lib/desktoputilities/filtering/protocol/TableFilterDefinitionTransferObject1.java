/*
 * Converts a NamedMatchGroup to and from a transfer form that holds the group name and its matches
 * as a list sorted by name. readResolve rebuilds the group from these two fields.
 */
package com.syrobex.lib.desktoputilities.filtering.protocol;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.desktoputilities.filtering.NamedMatch;
import com.syrobex.lib.desktoputilities.filtering.NamedMatchGroup;

import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class TableFilterDefinitionTransferObject1
{
    private String mName;
    private List mFilterDefinitions;

    public TableFilterDefinitionTransferObject1()
    {

    }

    public TableFilterDefinitionTransferObject1(NamedMatchGroup namedMatchGroup)
    {
        mName = namedMatchGroup.getName();
        // Sorting gives the stored list a fixed order by match name.
        mFilterDefinitions = new LinkedList<NamedMatch>(CollectionUtilities.sort(namedMatchGroup.getMatches(),
            sortByFilterName()));
    }

    /**
     * The stored order is not kept, because the matches are put into a HashSet when the group is
     * rebuilt.
     */
    public NamedMatchGroup readResolve()
    {
        return new NamedMatchGroup(mName, new HashSet<NamedMatch>(mFilterDefinitions));
    }

    /**
     * A null name compares as the empty string, so it sorts before any other name: null, "b", "a"
     * become null, "a", "b".
     */
    private static Comparator<NamedMatch> sortByFilterName()
    {
        return new Comparator<NamedMatch>()
        {
            public int compare(NamedMatch namedFilter, NamedMatch namedFilter2)
            {
                String name1 = namedFilter.getName();
                String name2 = namedFilter2.getName();
                if (name1 == null)
                {
                    name1 = "";
                }
                if (name2 == null)
                {
                    name2 = "";
                }
                return name1.compareTo(name2);
            }
        };
    }
}
