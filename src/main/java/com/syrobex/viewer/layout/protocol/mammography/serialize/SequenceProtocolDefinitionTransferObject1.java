/*
 * Stores a mammography study view definition as its title, description, steps and extra steps, and
 * rebuilds it with view NameFormatter.MG; the other constructor arguments are restored as null,
 * false and null.
 */
package com.syrobex.viewer.layout.protocol.mammography.serialize;

import MelvaVo.StudyViewDefinition;
import MelvaVo.NameFormatter;

import java.util.ArrayList;
import java.util.List;

/*
 * WARNING DO NOT UPDATE WITHOUT BUMPING SERIALIZATION VERSION!!!
 */
@SuppressWarnings( { "rawtypes" })
public class SequenceProtocolDefinitionTransferObject1
{
    public SequenceProtocolDefinitionTransferObject1()
    {
        // Do nothing
    }

    public SequenceProtocolDefinitionTransferObject1(StudyViewDefinition protocol)
    {
        // Only mammography (MG) protocols can be stored, because readResolve always
        // restores that format.
        if (protocol.getView() != NameFormatter.MG)
        {
            throw new IllegalArgumentException();
        }

        mName = protocol.getTitle();
        mDescription = protocol.getDescription();
        // Both step collections are copied into new lists in their iteration order, so later
        // additions or removals on the protocol do not change what is stored.
        mSteps = new ArrayList<Object>(protocol.getSteps());
        mComparisonSteps = new ArrayList<Object>(protocol.getExtraSteps());
    }

    public StudyViewDefinition readResolve()
    {
        return new StudyViewDefinition(null, false, NameFormatter.MG, mName, mDescription,
                null, mSteps, mComparisonSteps);
    }

    private String mName;
    private String mDescription;
    private List mSteps;
    private List mComparisonSteps;
}
