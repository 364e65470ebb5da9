package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.dicom.mammography.MammographyViewCode;
import com.syrobex.viewer.layout.protocol.mammography.AnatomicalOrientation;

import java.util.List;

/**
 * Step factories that turn a LEFT or RIGHT layout step into three selectable 4x2 mammography
 * steps.
 */
public class MammographyViewFactory2 {

    private MammographyViewFactory2() {}

    /**
     * Applies only to steps whose definition is LayoutType.FOUR_BY_TWO_SPOT_VIEWS. The replacement always uses
     * modifier code S.
     */
    public static StepFactory createLeftViewBuilder() {
        return new StepFactory<ProtocolStepDefinition>() {

            @Override
            public boolean isApplicable(ProtocolStepDefinition oldStep) {
                return LayoutType.FOUR_BY_TWO_SPOT_VIEWS == oldStep.getDefinition();
            }

            @Override
            public IntPoint createStep(ProtocolStepDefinition oldStep, AnatomicalOrientation orientation, int screenNum) {
                // createStep checks the view again instead of relying on isApplicable having been
                // called first.
                MammographyViewUtil.verifyView(LayoutType.FOUR_BY_TWO_SPOT_VIEWS, oldStep);
                return buildLeftLayout(orientation, screenNum, MammographyViewCode.S);
            }
        };
    }

    /**
     * Same as the left builder, for LayoutType.FOUR_BY_TWO_SPOT_VIEWS_PRIORS.
     */
    public static StepFactory createRightViewBuilder() {
        return new StepFactory<ProtocolStepDefinition>() {

            @Override
            public boolean isApplicable(ProtocolStepDefinition oldStep) {
                return LayoutType.FOUR_BY_TWO_SPOT_VIEWS_PRIORS == oldStep.getDefinition();
            }

            @Override
            public IntPoint createStep(ProtocolStepDefinition oldStep, AnatomicalOrientation orientation, int screenNum) {
                MammographyViewUtil.verifyView(LayoutType.FOUR_BY_TWO_SPOT_VIEWS_PRIORS, oldStep);
                return buildRightLayout(orientation, screenNum, MammographyViewCode.S);
            }
        };
    }

    /**
     * Steps 0, 1 and 2 pair an MLO, an ML or an LM view with the CC views. Each shows four base
     * views next to the same four views with venCode applied. Step 0 requires only the modified
     * MLO pair; steps 1 and 2 require all four modified views.
     */
    public static IntPoint buildLeftLayout(AnatomicalOrientation orientation, int screenNum, MammographyViewCode venCode) {
        MammographyViewKey2 rMloS = MammographyViews2.withModifiers(MammographyViews2.rightMlo, venCode);
        MammographyViewKey2 lMloS = MammographyViews2.withModifiers(MammographyViews2.leftMlo, venCode);
        MammographyViewKey2 rCcS = MammographyViews2.withModifiers(MammographyViews2.rightCc, venCode);
        MammographyViewKey2 lCcS = MammographyViews2.withModifiers(MammographyViews2.leftCc, venCode);

        MammographyViewKey2 rMlS = MammographyViews2.withModifiers(MammographyViews2.rightMl, venCode);
        MammographyViewKey2 lMlS = MammographyViews2.withModifiers(MammographyViews2.leftMl, venCode);

        MammographyViewKey2 rLmS = MammographyViews2.withModifiers(MammographyViews2.rightLm, venCode);
        MammographyViewKey2 lLmS = MammographyViews2.withModifiers(MammographyViews2.leftLm, venCode);

        // List order fixes the step index, so reordering changes which step is 0, 1 or 2.
        List<ViewRule> selectableSteps = CollectionUtilities.finalList(
            /* 0. */StepDefinitionBuilder
                .withViews4x2(
                    MammographyViews2.rightMlo, MammographyViews2.leftMlo,
                    MammographyViews2.rightCc, MammographyViews2.leftCc,
                    rMloS, lMloS, rCcS, lCcS)
                .setRequiredViews(rMloS, lMloS)
                .buildProtocol(),
            /* 1. */StepDefinitionBuilder
                .withViews4x2(
                    MammographyViews2.rightMl, MammographyViews2.leftMl,
                    MammographyViews2.rightCc, MammographyViews2.leftCc,
                    rMlS, lMlS, rCcS, lCcS)
                .setRequiredViews(rMlS, lMlS, rCcS, lCcS)
                .buildProtocol(),
            /* 2. */StepDefinitionBuilder
                .withViews4x2(
                    MammographyViews2.rightLm, MammographyViews2.leftLm,
                    MammographyViews2.rightCc, MammographyViews2.leftCc,
                    rLmS, lLmS, rCcS, lCcS)
                .setRequiredViews(rLmS, lLmS, rCcS, lCcS)
                .buildProtocol());

        // screenNum is passed through unchanged.
        return MammographyViewUtil.createProtocol(selectableSteps, orientation, screenNum);
    }

    /**
     * Same three steps as buildLeftLayout, except the base MLO and CC views use the Alt variants.
     * The modified keys are still built from the non-Alt views.
     */
    public static IntPoint buildRightLayout(AnatomicalOrientation orientation, int i, MammographyViewCode viewCode) {
        MammographyViewKey2 rMloS = MammographyViews2.withModifiers(MammographyViews2.rightMlo, viewCode);
        MammographyViewKey2 lMloS = MammographyViews2.withModifiers(MammographyViews2.leftMlo, viewCode);
        MammographyViewKey2 rCcS = MammographyViews2.withModifiers(MammographyViews2.rightCc, viewCode);
        MammographyViewKey2 lCcS = MammographyViews2.withModifiers(MammographyViews2.leftCc, viewCode);

        MammographyViewKey2 rMlS = MammographyViews2.withModifiers(MammographyViews2.rightMl, viewCode);
        MammographyViewKey2 lMlS = MammographyViews2.withModifiers(MammographyViews2.leftMl, viewCode);

        MammographyViewKey2 rLmS = MammographyViews2.withModifiers(MammographyViews2.rightLm, viewCode);
        MammographyViewKey2 lLmS = MammographyViews2.withModifiers(MammographyViews2.leftLm, viewCode);

        List<ViewRule> selectableSteps = CollectionUtilities.finalList(
            /* 0. */
            StepDefinitionBuilder
                .withViews4x2(
                    MammographyViews2.rightMloAlt, MammographyViews2.leftMloAlt,
                    MammographyViews2.rightCcAlt, MammographyViews2.leftCcAlt,
                    rMloS, lMloS, rCcS, lCcS)
                .setRequiredViews(rMloS, lMloS)
                .buildProtocol(),

            /* 1. */
            StepDefinitionBuilder
                .withViews4x2(
                    MammographyViews2.rightMl, MammographyViews2.leftMl,
                    MammographyViews2.rightCcAlt, MammographyViews2.leftCcAlt,
                    rMlS, lMlS, rCcS, lCcS)
                .setRequiredViews(rMlS, lMlS, rCcS, lCcS)
                .buildProtocol(),

            /* 2. */StepDefinitionBuilder
                .withViews4x2(
                    MammographyViews2.rightLm, MammographyViews2.leftLm,
                    MammographyViews2.rightCcAlt, MammographyViews2.leftCcAlt,
                    rLmS, lLmS, rCcS, lCcS)
                .setRequiredViews(rLmS, lLmS, rCcS, lCcS)
                .buildProtocol());

        return MammographyViewUtil.createProtocol(selectableSteps, orientation, i);
    }
}
