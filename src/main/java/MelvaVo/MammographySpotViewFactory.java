/*
 * Supplies step factories that replace a 4x2 spot-view step definition with a step that offers
 * three selectable layouts. Each factory checks the old step's definition, verifies it again, and
 * builds the replacement with modifier code S. Each of the three layouts lists eight views. The
 * first four are plain views, and the last four are the same left and right views carrying the
 * given modifier code. The required views decide which layout a study can fill. The two build
 * methods differ only in the plain views they use for MLO and CC.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.dicom.mammography.MammographyViewCode;
import com.syrobex.viewer.layout.protocol.mammography.AnatomicalOrientation;

import java.util.List;

public class MammographySpotViewFactory {

    private MammographySpotViewFactory() {}

    /**
     * Applies only to steps whose definition is LayoutType.FOUR_BY_TWO_SPOT_VIEWS. The replacement always uses
     * modifier code S.
     */
    public static StepFactory createLeftViewBuilder() {
        // isApplicable and createStep check the same definition, so createStep's verification is
        // expected to pass for any step the factory accepted.
        return new StepFactory<ProtocolStepDefinition>() {

            @Override
            public boolean isApplicable(ProtocolStepDefinition oldStep) {
                return LayoutType.FOUR_BY_TWO_SPOT_VIEWS == oldStep.getDefinition();
            }

            @Override
            public IntPoint createStep(ProtocolStepDefinition oldStep, AnatomicalOrientation orientation, int screenNum) {
                MammographyViewUtil.verifyView(LayoutType.FOUR_BY_TWO_SPOT_VIEWS, oldStep);
                return buildLeftLayout(orientation, screenNum, MammographyViewCode.S);
            }
        };
    }

    /**
     * Same as the left builder, for LayoutType.FOUR_BY_TWO_SPOT_VIEWS_PRIORS.
     */
    public static StepFactory createRightViewBuilder() {
        // Accepts only FOUR_BY_TWO_SPOT_VIEWS_PRIORS steps and builds them with buildRightLayout
        // instead of buildLeftLayout.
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
     * Each modified key is the matching plain key with venCode applied, so the same code marks
     * every lower-row view.
     */
    public static IntPoint buildLeftLayout(AnatomicalOrientation orientation, int screenNum, MammographyViewCode venCode) {
        MammographyViewChronologyKey rMloS = MammographyViewKeys.withModifiers(MammographyViewKeys.rightMlo, venCode);
        MammographyViewChronologyKey lMloS = MammographyViewKeys.withModifiers(MammographyViewKeys.leftMlo, venCode);
        MammographyViewChronologyKey rCcS = MammographyViewKeys.withModifiers(MammographyViewKeys.rightCc, venCode);
        MammographyViewChronologyKey lCcS = MammographyViewKeys.withModifiers(MammographyViewKeys.leftCc, venCode);

        MammographyViewChronologyKey rMlS = MammographyViewKeys.withModifiers(MammographyViewKeys.rightMl, venCode);
        MammographyViewChronologyKey lMlS = MammographyViewKeys.withModifiers(MammographyViewKeys.leftMl, venCode);

        MammographyViewChronologyKey rLmS = MammographyViewKeys.withModifiers(MammographyViewKeys.rightLm, venCode);
        MammographyViewChronologyKey lLmS = MammographyViewKeys.withModifiers(MammographyViewKeys.leftLm, venCode);

        // Layout 0 needs only the two modified MLO views, while layouts 1 and 2 need all four of
        // their modified views. Each layout places the plain views first and then the modified
        // MLO, ML or LM views together with the modified CC views.
        List<ViewRule> selectableSteps = CollectionUtilities.finalList(
            /* 0. */StepDefinitionBuilder
                .withViews4x2(
                    MammographyViewKeys.rightMlo, MammographyViewKeys.leftMlo,
                    MammographyViewKeys.rightCc, MammographyViewKeys.leftCc,
                    rMloS, lMloS, rCcS, lCcS)
                .setRequiredViews(rMloS, lMloS)
                .buildProtocol(),
            /* 1. */StepDefinitionBuilder
                .withViews4x2(
                    MammographyViewKeys.rightMl, MammographyViewKeys.leftMl,
                    MammographyViewKeys.rightCc, MammographyViewKeys.leftCc,
                    rMlS, lMlS, rCcS, lCcS)
                .setRequiredViews(rMlS, lMlS, rCcS, lCcS)
                .buildProtocol(),
            /* 2. */StepDefinitionBuilder
                .withViews4x2(
                    MammographyViewKeys.rightLm, MammographyViewKeys.leftLm,
                    MammographyViewKeys.rightCc, MammographyViewKeys.leftCc,
                    rLmS, lLmS, rCcS, lCcS)
                .setRequiredViews(rLmS, lLmS, rCcS, lCcS)
                .buildProtocol());

        // The three layouts are passed in order together with the orientation and screen number,
        // and MammographyViewUtil turns them into a single step.
        return MammographyViewUtil.createProtocol(selectableSteps, orientation, screenNum);
    }

    /**
     * Same shape as buildLeftLayout, except that the plain MLO and CC entries use the Alt keys;
     * the modified keys are still derived from the non-Alt keys.
     */
    public static IntPoint buildRightLayout(AnatomicalOrientation orientation, int i, MammographyViewCode viewCode) {
        MammographyViewChronologyKey rMloS = MammographyViewKeys.withModifiers(MammographyViewKeys.rightMlo, viewCode);
        MammographyViewChronologyKey lMloS = MammographyViewKeys.withModifiers(MammographyViewKeys.leftMlo, viewCode);
        MammographyViewChronologyKey rCcS = MammographyViewKeys.withModifiers(MammographyViewKeys.rightCc, viewCode);
        MammographyViewChronologyKey lCcS = MammographyViewKeys.withModifiers(MammographyViewKeys.leftCc, viewCode);

        MammographyViewChronologyKey rMlS = MammographyViewKeys.withModifiers(MammographyViewKeys.rightMl, viewCode);
        MammographyViewChronologyKey lMlS = MammographyViewKeys.withModifiers(MammographyViewKeys.leftMl, viewCode);

        MammographyViewChronologyKey rLmS = MammographyViewKeys.withModifiers(MammographyViewKeys.rightLm, viewCode);
        MammographyViewChronologyKey lLmS = MammographyViewKeys.withModifiers(MammographyViewKeys.leftLm, viewCode);

        // The required views match those of buildLeftLayout, so the same studies fill each layout,
        // and only the plain entries being shown differ.
        List<ViewRule> selectableSteps = CollectionUtilities.finalList(
            /* 0. */
            StepDefinitionBuilder
                .withViews4x2(
                    MammographyViewKeys.rightMloAlt, MammographyViewKeys.leftMloAlt,
                    MammographyViewKeys.rightCcAlt, MammographyViewKeys.leftCcAlt,
                    rMloS, lMloS, rCcS, lCcS)
                .setRequiredViews(rMloS, lMloS)
                .buildProtocol(),

            /* 1. */
            StepDefinitionBuilder
                .withViews4x2(
                    MammographyViewKeys.rightMl, MammographyViewKeys.leftMl,
                    MammographyViewKeys.rightCcAlt, MammographyViewKeys.leftCcAlt,
                    rMlS, lMlS, rCcS, lCcS)
                .setRequiredViews(rMlS, lMlS, rCcS, lCcS)
                .buildProtocol(),

            /* 2. */StepDefinitionBuilder
                .withViews4x2(
                    MammographyViewKeys.rightLm, MammographyViewKeys.leftLm,
                    MammographyViewKeys.rightCcAlt, MammographyViewKeys.leftCcAlt,
                    rLmS, lLmS, rCcS, lCcS)
                .setRequiredViews(rLmS, lLmS, rCcS, lCcS)
                .buildProtocol());

        // The parameter i is the screen number, passed through unchanged.
        return MammographyViewUtil.createProtocol(selectableSteps, orientation, i);
    }
}
