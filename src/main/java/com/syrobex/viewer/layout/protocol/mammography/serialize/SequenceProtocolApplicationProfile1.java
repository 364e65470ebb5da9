/*
 * Singleton profile that registers, for this serialization protocol, which transfer class stands
 * in for each stored domain class. All five pairs are added in the private constructor, so the
 * mapping is complete once getInstance can be called. It reports minor version "0" and no service
 * API.
 */
package com.syrobex.viewer.layout.protocol.mammography.serialize;

import MelvaVo.StudyViewDefinition;
import MelvaVo.MammographyViewKey;
import MelvaVo.MammographyViewSet;
import MelvaVo.ProtocolStepDefinition;

import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;
import com.syrobex.viewer.layout.protocol.mammography.InternalMammographyView;

public class SequenceProtocolApplicationProfile1 extends AbstractApplicationProtocol
{
    @Override
    public Class getServiceApi()
    {
        return null;
    }

    @Override
    public String getMinorVersion()
    {
        return MINOR_VERSION;
    }

    public static SequenceProtocolApplicationProfile1 getInstance()
    {
        return mInstance;
    }

    private SequenceProtocolApplicationProfile1()
    {
        // Each transfer class here has a constructor taking the domain class and a readResolve
        // returning it.
        addTransferClass(StudyViewDefinition.class, SequenceProtocolDefinitionTransferObject1.class);
        addTransferClass(MammographyViewSet.class, SimpleMammographyStepDefinitionTransferObject1.class);
        addTransferClass(ProtocolStepDefinition.class, SmartMammographyStepDefinitionTransferObject1.class);
        addTransferClass(MammographyViewKey.class,
                InternalMammographyViewDefinitionTransferObject1.class);
        addTransferClass(InternalMammographyView.class, InternalMammographyViewTransferObject1.class);
    }

    private static final String MINOR_VERSION = "0";
    private static final SequenceProtocolApplicationProfile1 mInstance = new SequenceProtocolApplicationProfile1();
}
