package com.syrobex.viewer.layout.protocol.mammography.serialize;

import MelvaVo.SimpleMammographyStepDefinition;
import MelvaVo.SmartMammographyStepDefinition;
import MelvaVo.SmartMammographyStepId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/*
 * WARNING DO NOT UPDATE WITHOUT BUMPING SERIALIZATION VERSION!!!
 */
public class SmartMammographyStepDefinitionTransferObject1
{

    public SmartMammographyStepDefinitionTransferObject1()
    {
        super();
    }

    /**
     * Only the step id string and options are stored; readResolve recreates the id from that
     * string.
     */
    public SmartMammographyStepDefinitionTransferObject1(SmartMammographyStepDefinition sourceStep)
    {
        mSmartMammographyStepIdString = sourceStep.getStepId().getIdString();
        mOptions = new ArrayList<Object>(SimpleMammographyStepDefinition.getOptions(sourceStep));
    }

    public SmartMammographyStepDefinition readResolve()
    {
        // A null options list, as in a record without options, reads back as an empty set.
        return new SmartMammographyStepDefinition(new SmartMammographyStepId(mSmartMammographyStepIdString),
                null == mOptions ? Collections.emptySet() : new HashSet<Object>(mOptions));
    }

    private String mSmartMammographyStepIdString;
    private List mOptions;
}
