/*
 * Builds the mammography layout for the two-by-one-with-additional-views step. createProtocol
 * returns a step factory that accepts only definitions of that layout type, verifies them and
 * delegates to getLayout. getLayout builds a fresh rule table on each call. Each rule pairs a base
 * view key with a companion key re-kinded to PriorKeys.MOST_RECENT, and triple rules also list
 * backup views. The table is handed as a final list, together with the orientation and monitor
 * count, to MammographyViewUtil.createProtocol.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.viewer.layout.protocol.mammography.AnatomicalOrientation;

public class MammographyProtocols
{
    /**
     * The anonymous factory holds no state, so each call returns an independent but equivalent
     * factory. It is typed with the raw StepFactory.
     */
    public static StepFactory createProtocol() {
        StepFactory protocol = new StepFactory<ProtocolStepDefinition>() {
            @Override
            public boolean isApplicable(ProtocolStepDefinition stepDefinition) {
                // Compares the layout type by reference and returns false for any other
                // definition.
                return (LayoutType.TWO_BY_ONE_ADDITIONAL_VIEWS == stepDefinition.getDefinition());
            }

            @Override
            public IntPoint createStep(ProtocolStepDefinition stepDefinition, AnatomicalOrientation anatomicalOrientation, int numberOfMonitors) {
                // Verification runs inside createStep before any layout is built, so it happens
                // even if a caller skips isApplicable.
                MammographyViewUtil.verifyView(LayoutType.TWO_BY_ONE_ADDITIONAL_VIEWS, stepDefinition);

                // The step definition is not passed on: the layout depends only on the orientation
                // and the monitor count.
                return getLayout(anatomicalOrientation, numberOfMonitors);
            }
        };

        return protocol;
    }

    /**
     * Called anew for every layout, so no rule array is shared between results.
     */
    private static IntPoint buildLayout(AnatomicalOrientation anatomicalOrientation, int numberOfMonitors) {
        // Suppresses unchecked warnings from building an array of the raw KeyedSet type. Each base
        // key appears once, and each right-side rule has a left-side twin built from the same
        // kinds of keys. In the triple rules, the first extra key is both the pair view and the
        // first backup.
        @SuppressWarnings("unchecked")
        KeyedSet ruleSet[] = new KeyedSet[] {

                pairItem(MammographyViewKeys.rightCc,   MammographyViewKeys.rightMlo),
                pairItem(MammographyViewKeys.leftCc,    MammographyViewKeys.leftMlo),

                pairItem(MammographyViewKeys.rightXccl, MammographyViewKeys.rightMlo),
                pairItem(MammographyViewKeys.leftXccl,  MammographyViewKeys.leftMlo),

                pairItem(MammographyViewKeys.rightMloId, MammographyViewKeys.rightMl),
                pairItem(MammographyViewKeys.leftMloId,  MammographyViewKeys.leftMl),

                pairItem(MammographyViewKeys.rightXccm, MammographyViewKeys.rightMlo),
                pairItem(MammographyViewKeys.leftXccm,  MammographyViewKeys.leftMlo),

                pairItem(MammographyViewKeys.rightMlId, MammographyViewKeys.rightMl),
                pairItem(MammographyViewKeys.leftMlId,  MammographyViewKeys.leftMl),

                tripleItem(MammographyViewKeys.rightCcS, MammographyViewKeys.rightLm, MammographyViewKeys.rightMlo),
                tripleItem(MammographyViewKeys.leftCcS,  MammographyViewKeys.leftLm,  MammographyViewKeys.leftMlo),
                tripleItem(MammographyViewKeys.rightCcM, MammographyViewKeys.rightLmo, MammographyViewKeys.rightMlo),
                tripleItem(MammographyViewKeys.leftCcM,  MammographyViewKeys.leftLmo,  MammographyViewKeys.leftMlo),

                pairItem(MammographyViewKeys.rightCcId, MammographyViewKeys.rightMlo),
                pairItem(MammographyViewKeys.leftCcId,  MammographyViewKeys.leftMlo),

                pairItem(MammographyViewKeys.rightMloS, MammographyViewKeys.rightMl),
                pairItem(MammographyViewKeys.leftMloS,  MammographyViewKeys.leftMl),

                tripleItem(MammographyViewKeys.rightCcMS, MammographyViewKeys.rightLm, MammographyViewKeys.rightMlo),
                tripleItem(MammographyViewKeys.leftCcMS,  MammographyViewKeys.leftLm,  MammographyViewKeys.leftMlo),
                tripleItem(MammographyViewKeys.rightCcRl, MammographyViewKeys.rightLmo, MammographyViewKeys.rightMlo),
                tripleItem(MammographyViewKeys.leftCcRl,  MammographyViewKeys.leftLmo,  MammographyViewKeys.leftMlo),

                pairItem(MammographyViewKeys.rightCcRm, MammographyViewKeys.rightMlo),
                pairItem(MammographyViewKeys.leftCcRm,  MammographyViewKeys.leftMlo),

                pairItem(MammographyViewKeys.rightMloM, MammographyViewKeys.rightMl),
                pairItem(MammographyViewKeys.leftMloM,  MammographyViewKeys.leftMl),

                tripleItem(MammographyViewKeys.rightCcTan, MammographyViewKeys.rightLm, MammographyViewKeys.rightMlo),
                tripleItem(MammographyViewKeys.leftCcTan,  MammographyViewKeys.leftLm,  MammographyViewKeys.leftMlo),
                tripleItem(MammographyViewKeys.rightFb, MammographyViewKeys.rightLmo, MammographyViewKeys.rightMlo),
                tripleItem(MammographyViewKeys.leftFb,  MammographyViewKeys.leftLmo,  MammographyViewKeys.leftMlo),

                pairItem(MammographyViewKeys.rightMlS,      MammographyViewKeys.rightMl),
                pairItem(MammographyViewKeys.rightMlM, MammographyViewKeys.rightMl),
                pairItem(MammographyViewKeys.leftMlS,       MammographyViewKeys.leftMl),
                pairItem(MammographyViewKeys.leftMlM,  MammographyViewKeys.leftMl),

                pairItem(MammographyViewKeys.rightLmS,      MammographyViewKeys.rightMl),
                pairItem(MammographyViewKeys.rightLmM, MammographyViewKeys.rightMl),
                pairItem(MammographyViewKeys.leftLmS,       MammographyViewKeys.leftMl),
                pairItem(MammographyViewKeys.leftLmM,  MammographyViewKeys.leftMl),

                pairItem(MammographyViewKeys.rightSio,          MammographyViewKeys.rightMl),
                pairItem(MammographyViewKeys.rightMloAt, MammographyViewKeys.rightMl),
                pairItem(MammographyViewKeys.leftSio,           MammographyViewKeys.leftMl),
                pairItem(MammographyViewKeys.leftMloAt,  MammographyViewKeys.leftMl),

                pairItem(MammographyViewKeys.rightCcCv, MammographyViewKeys.rightMlo),
                pairItem(MammographyViewKeys.leftCcCv,  MammographyViewKeys.leftMlo),

                pairItem(MammographyViewKeys.rightMloTan, MammographyViewKeys.rightMl),
                pairItem(MammographyViewKeys.leftMloTan,  MammographyViewKeys.leftMl),

                pairItem(MammographyViewKeys.rightMloNp,  MammographyViewKeys.rightMl),
                pairItem(MammographyViewKeys.rightMloImf, MammographyViewKeys.rightMl),
                pairItem(MammographyViewKeys.rightMloAx,  MammographyViewKeys.rightMl),
                pairItem(MammographyViewKeys.leftMloNp,   MammographyViewKeys.leftMl),
                pairItem(MammographyViewKeys.leftMloImf,  MammographyViewKeys.leftMl),
                pairItem(MammographyViewKeys.leftMloAx,   MammographyViewKeys.leftMl)
        };

        // finalList turns the array into a list. MammographyViewUtil.createProtocol then combines
        // it with the orientation and monitor count, and its result is returned as the layout.
        return  MammographyViewUtil.createProtocol(CollectionUtilities.finalList(ruleSet), anatomicalOrientation, numberOfMonitors);
    }

    /**
     * Builds a two-view rule in which baseKey stays as given and pairKey is resolved to its most
     * recent prior. For example, pairItem(rightCc, rightMlo) pairs rightCc with rightMlo re-kinded
     * to MOST_RECENT.
     */
    private static KeyedSet pairItem(MammographyViewChronologyKey baseKey, MammographyViewChronologyKey pairKey) {
        MammographyViewChronologyKey otherViewKey = resolveKey(pairKey);
        // Only baseKey is marked as a required view; the companion is not.
        return StepDefinitionBuilder.withViewPair(baseKey, otherViewKey).setRequiredViews(baseKey).buildProtocol();
    }

    /**
     * Works like pairItem, but both extra keys are resolved, the first becomes the pair view, and
     * both become backups in order. For example, tripleItem(rightCcS, rightLm, rightMlo) pairs
     * rightCcS with prior rightLm and lists prior rightLm, then prior rightMlo, as backups.
     */
    private static KeyedSet tripleItem(MammographyViewChronologyKey baseKey, MammographyViewChronologyKey viewKey1, MammographyViewChronologyKey viewKey2) {
        MammographyViewChronologyKey otherViewKey1 = resolveKey(viewKey1);
        MammographyViewChronologyKey otherViewKey2 = resolveKey(viewKey2);
        return StepDefinitionBuilder.withViewPair(baseKey, otherViewKey1).setRequiredViews(baseKey).setBackupViews(otherViewKey1, otherViewKey2).buildProtocol();
    }

    private static MammographyViewChronologyKey resolveKey(MammographyViewChronologyKey baseViewKey) {
        // Base keys of rules never pass through here, so they keep their own kind; only the
        // companion and backup keys get MOST_RECENT.
        return MammographyViewKeys.withKind(baseViewKey, PriorKeys.MOST_RECENT);
    }

    /**
     * The private constructor blocks instantiation from outside, since all members are static.
     */
    private MammographyProtocols() {

    }

    /**
     * Public entry used by the step factory; it forwards its arguments unchanged to buildLayout.
     */
    public static IntPoint getLayout(AnatomicalOrientation anatomicalOrientation, int numberOfMonitors) {
        return buildLayout(anatomicalOrientation, numberOfMonitors);
    }
}
