/*
 * Supplies two step factories for the four-by-two magnification layouts. The first matches the
 * plain definition and builds the left layout. The second matches the priors definition and builds
 * the right layout. Both use view code M and check the definition with
 * MammographyViewUtil.verifyView before building. Their KeyedSet overloads cast to
 * ProtocolStepDefinition and delegate, so a KeyedSet of any other type fails with a
 * ClassCastException.
 */
package MelvaVo;

import com.syrobex.datamodels.dicom.mammography.MammographyViewCode;
import com.syrobex.viewer.layout.protocol.mammography.AnatomicalOrientation;

public class MammographyViewFactory
{

    /**
     * The private constructor means the class is used only through its static methods.
     */
    private MammographyViewFactory()
    {
    }

    public static StepFactory createFirstViewRule()
    {
        return new StepFactory() {

            public boolean isApplicable(ProtocolStepDefinition definition)
            {
                // The comparison is by reference, so only this exact LayoutType constant makes the
                // rule apply.
                return LayoutType.FOUR_BY_TWO_MAG_VIEWS == definition.getDefinition();
            }

            public IntPoint createStep(ProtocolStepDefinition definition, AnatomicalOrientation orientation, int maxColumns)
            {
                MammographyViewUtil.verifyView(LayoutType.FOUR_BY_TWO_MAG_VIEWS, definition);
                return MammographySpotViewFactory.buildLeftLayout(orientation, maxColumns, MammographyViewCode.M);
            }

            @Override
            public IntPoint createStep(KeyedSet definition, AnatomicalOrientation orientation, int maxColumns)
            {
                return createStep((ProtocolStepDefinition)definition, orientation, maxColumns);
            }

            @Override
            public boolean isApplicable(KeyedSet definition)
            {
                return isApplicable((ProtocolStepDefinition)definition);
            }

        };
    }

    public static StepFactory createSecondViewRule()
    {
        return new StepFactory() {

            public boolean isApplicable(ProtocolStepDefinition definition)
            {
                // Same check as the first rule, but for the priors variant of the layout.
                return LayoutType.FOUR_BY_TWO_MAG_VIEWS_PRIORS == definition.getDefinition();
            }

            public IntPoint createStep(ProtocolStepDefinition definition, AnatomicalOrientation orientation, int maxColumns)
            {
                MammographyViewUtil.verifyView(LayoutType.FOUR_BY_TWO_MAG_VIEWS_PRIORS, definition);
                return MammographySpotViewFactory.buildRightLayout(orientation, maxColumns, MammographyViewCode.M);
            }

            @Override
            public IntPoint createStep(KeyedSet definition, AnatomicalOrientation orientation, int maxColumns)
            {
                return createStep((ProtocolStepDefinition)definition, orientation, maxColumns);
            }

            @Override
            public boolean isApplicable(KeyedSet definition)
            {
                return isApplicable((ProtocolStepDefinition)definition);
            }

        };
    }
}
