package com.syrobex.viewer.layout.protocol.mammography.serialize;

import MelvaVo.NameFormatter;
import MelvaVo.SequenceProtocolDefinition;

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

    public SequenceProtocolDefinitionTransferObject1(SequenceProtocolDefinition protocol)
    {
        // Only protocols using PROTOCOL_NAME_FORMAT can be stored, because readResolve always
        // restores that format.
        if (protocol.getNameFormat() != NameFormatter.PROTOCOL_NAME_FORMAT)
        {
            throw new IllegalArgumentException();
        }

        mName = protocol.getName();
        mDescription = protocol.getDescription();
        mSteps = new ArrayList<Object>(protocol.getSteps());
        mComparisonSteps = new ArrayList<Object>(protocol.getComparisonSteps());
    }

    public SequenceProtocolDefinition readResolve()
    {
        // The parameters not stored here are always restored as null and false.
        return new SequenceProtocolDefinition(null, false, NameFormatter.PROTOCOL_NAME_FORMAT, mName, mDescription,
                null, mSteps, mComparisonSteps);
    }

    private String mName;
    private String mDescription;
    private List mSteps;
    private List mComparisonSteps;
}
