/*
 * Supplies a raw StepFactory that accepts protocol step definitions of the
 * FOUR_BY_TWO_ADDITIONAL_VIEWS layout and turns them into layout step keys.
 */
package MelvaVo;

import com.syrobex.viewer.layout.protocol.DynamicStepId;
import com.syrobex.viewer.layout.protocol.mammography.AnatomicalOrientation;

public class StepFactoryProvider
{
    /**
     * Handles FOUR_BY_TWO_ADDITIONAL_VIEWS definitions only. Both methods cast the source to
     * ProtocolStepDefinition, so any other KeyedSet throws ClassCastException.
     */
    public static StepFactory createStepFactory()
    {
        return new StepFactory() {
            public boolean isApplicable(KeyedSet source)
            {
                LayoutType definition = ((ProtocolStepDefinition)source).getDefinition();
                return definition == LayoutType.FOUR_BY_TWO_ADDITIONAL_VIEWS;
            }

            public IntPoint createStep(KeyedSet source, AnatomicalOrientation orientation, int protocolId)
            {
                ProtocolStepDefinition stepDefinition = (ProtocolStepDefinition)source;
                // verifyView runs before the key is created; the key combines the fixed dynamic
                // step id, the given orientation and protocol id, false and the definition's
                // count.
                MammographyViewUtil.verifyView(LayoutType.FOUR_BY_TWO_ADDITIONAL_VIEWS, stepDefinition);
                return new LayoutStepKey(DynamicStepId.FOUR_BY_TWO_ADDITIONAL_VIEWS, orientation, protocolId, false,
                                         stepDefinition.getCount());
            }
        };
    }
}
