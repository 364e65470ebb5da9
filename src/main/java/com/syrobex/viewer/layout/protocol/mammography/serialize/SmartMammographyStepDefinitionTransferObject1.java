/*
 * Stores a ProtocolStepDefinition by its definition's name and options, and rebuilds it by
 * wrapping the name in a new LayoutType.
 */
package com.syrobex.viewer.layout.protocol.mammography.serialize;

import MelvaVo.MammographyViewSet;
import MelvaVo.ProtocolStepDefinition;
import MelvaVo.LayoutType;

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

    public SmartMammographyStepDefinitionTransferObject1(ProtocolStepDefinition sourceStep)
    {
        mSmartMammographyStepIdString = sourceStep.getDefinition().getName();
        mOptions = new ArrayList<Object>(MammographyViewSet.getOptions(sourceStep));
    }

    public ProtocolStepDefinition readResolve()
    {
        // When mOptions is null, as after the no-arg constructor with no options set, the step
        // gets Collections.emptySet(), which cannot be modified; otherwise the options become a
        // new HashSet.
        return new ProtocolStepDefinition(new LayoutType(mSmartMammographyStepIdString),
                null == mOptions ? Collections.emptySet() : new HashSet<Object>(mOptions));
    }

    private String mSmartMammographyStepIdString;
    private List mOptions;
}
