package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.viewer.layout.protocol.mammography.AnatomicalOrientation;

public class MammographyProtocols
{
    /**
     * The factory answers only for MAMMOGRAPHY step definitions and builds the layout from the
     * rule table on each step.
     */
    public static StepFactory createProtocol() {
        StepFactory protocol = new StepFactory<ProtocolStepDefinition>() {
            @Override
            public boolean isApplicable(ProtocolStepDefinition stepDefinition) {
                return (LayoutType.TWO_BY_ONE_ADDITIONAL_VIEWS == stepDefinition.getDefinition());
            }

            @Override
            public IntPoint createStep(ProtocolStepDefinition stepDefinition, AnatomicalOrientation anatomicalOrientation, int numberOfMonitors) {
                // The view check runs before any layout is built.
                MammographyViewUtil.verifyView(LayoutType.TWO_BY_ONE_ADDITIONAL_VIEWS, stepDefinition);

                return getLayout(anatomicalOrientation, numberOfMonitors);
            }
        };

        return protocol;
    }

    /**
     * Each rule keys on a current view that must be present and compares it with a most recent
     * prior view. The table is rebuilt on every call and handed over in the listed order, with
     * right and left rules side by side.
     */
    private static IntPoint buildLayout(AnatomicalOrientation anatomicalOrientation, int numberOfMonitors) {
        // The suppression covers the raw KeyedSet array.
        @SuppressWarnings("unchecked")
        KeyedSet ruleSet[] = new KeyedSet[] {

                pairItem(MammographyViews2.rightCc,   MammographyViews2.rightMlo),
                pairItem(MammographyViews2.leftCc,    MammographyViews2.leftMlo),

                pairItem(MammographyViews2.rightXccl, MammographyViews2.rightMlo),
                pairItem(MammographyViews2.leftXccl,  MammographyViews2.leftMlo),

                pairItem(MammographyViews2.rightMloId, MammographyViews2.rightMl),
                pairItem(MammographyViews2.leftMloId,  MammographyViews2.leftMl),

                pairItem(MammographyViews2.rightXccm, MammographyViews2.rightMlo),
                pairItem(MammographyViews2.leftXccm,  MammographyViews2.leftMlo),

                pairItem(MammographyViews2.rightMlId, MammographyViews2.rightMl),
                pairItem(MammographyViews2.leftMlId,  MammographyViews2.leftMl),

                tripleItem(MammographyViews2.rightCcS, MammographyViews2.rightLm, MammographyViews2.rightMlo),
                tripleItem(MammographyViews2.leftCcS,  MammographyViews2.leftLm,  MammographyViews2.leftMlo),
                tripleItem(MammographyViews2.rightCcM, MammographyViews2.rightLmo, MammographyViews2.rightMlo),
                tripleItem(MammographyViews2.leftCcM,  MammographyViews2.leftLmo,  MammographyViews2.leftMlo),

                pairItem(MammographyViews2.rightCcId, MammographyViews2.rightMlo),
                pairItem(MammographyViews2.leftCcId,  MammographyViews2.leftMlo),

                pairItem(MammographyViews2.rightMloS, MammographyViews2.rightMl),
                pairItem(MammographyViews2.leftMloS,  MammographyViews2.leftMl),

                tripleItem(MammographyViews2.rightCcMS, MammographyViews2.rightLm, MammographyViews2.rightMlo),
                tripleItem(MammographyViews2.leftCcMS,  MammographyViews2.leftLm,  MammographyViews2.leftMlo),
                tripleItem(MammographyViews2.rightCcRl, MammographyViews2.rightLmo, MammographyViews2.rightMlo),
                tripleItem(MammographyViews2.leftCcRl,  MammographyViews2.leftLmo,  MammographyViews2.leftMlo),

                pairItem(MammographyViews2.rightCcRm, MammographyViews2.rightMlo),
                pairItem(MammographyViews2.leftCcRm,  MammographyViews2.leftMlo),

                pairItem(MammographyViews2.rightMloM, MammographyViews2.rightMl),
                pairItem(MammographyViews2.leftMloM,  MammographyViews2.leftMl),

                tripleItem(MammographyViews2.rightCcTan, MammographyViews2.rightLm, MammographyViews2.rightMlo),
                tripleItem(MammographyViews2.leftCcTan,  MammographyViews2.leftLm,  MammographyViews2.leftMlo),
                tripleItem(MammographyViews2.rightFb, MammographyViews2.rightLmo, MammographyViews2.rightMlo),
                tripleItem(MammographyViews2.leftFb,  MammographyViews2.leftLmo,  MammographyViews2.leftMlo),

                pairItem(MammographyViews2.rightMlS,      MammographyViews2.rightMl),
                pairItem(MammographyViews2.rightMlM, MammographyViews2.rightMl),
                pairItem(MammographyViews2.leftMlS,       MammographyViews2.leftMl),
                pairItem(MammographyViews2.leftMlM,  MammographyViews2.leftMl),

                pairItem(MammographyViews2.rightLmS,      MammographyViews2.rightMl),
                pairItem(MammographyViews2.rightLmM, MammographyViews2.rightMl),
                pairItem(MammographyViews2.leftLmS,       MammographyViews2.leftMl),
                pairItem(MammographyViews2.leftLmM,  MammographyViews2.leftMl),

                pairItem(MammographyViews2.rightSio,          MammographyViews2.rightMl),
                pairItem(MammographyViews2.rightMloAt, MammographyViews2.rightMl),
                pairItem(MammographyViews2.leftSio,           MammographyViews2.leftMl),
                pairItem(MammographyViews2.leftMloAt,  MammographyViews2.leftMl),

                pairItem(MammographyViews2.rightCcCv, MammographyViews2.rightMlo),
                pairItem(MammographyViews2.leftCcCv,  MammographyViews2.leftMlo),

                pairItem(MammographyViews2.rightMloTan, MammographyViews2.rightMl),
                pairItem(MammographyViews2.leftMloTan,  MammographyViews2.leftMl),

                pairItem(MammographyViews2.rightMloNp,  MammographyViews2.rightMl),
                pairItem(MammographyViews2.rightMloImf, MammographyViews2.rightMl),
                pairItem(MammographyViews2.rightMloAx,  MammographyViews2.rightMl),
                pairItem(MammographyViews2.leftMloNp,   MammographyViews2.leftMl),
                pairItem(MammographyViews2.leftMloImf,  MammographyViews2.leftMl),
                pairItem(MammographyViews2.leftMloAx,   MammographyViews2.leftMl)
        };

        // The rules go to createProtocol through CollectionUtilities.finalList in table order,
        // together with the orientation and monitor count.
        return  MammographyViewUtil.createProtocol(CollectionUtilities.finalList(ruleSet), anatomicalOrientation, numberOfMonitors);
    }

    /**
     * Pair rule: only the base view is required, and the second view is always its most recent
     * prior. For example, RightCC is shown with the most recent prior RightMLO.
     */
    private static KeyedSet pairItem(MammographyViewKey2 baseKey, MammographyViewKey2 pairKey) {
        MammographyViewKey2 otherViewKey = resolveKey(pairKey);
        return StepDefinitionBuilder.withViewPair(baseKey, otherViewKey).setRequiredViews(baseKey).buildProtocol();
    }

    /**
     * Triple rule: the pair uses the most recent prior of the first view, and both priors are
     * backup views. For example, RightSpotCC is paired with the prior RightLM, with backups prior
     * RightLM and prior RightMLO.
     */
    private static KeyedSet tripleItem(MammographyViewKey2 baseKey, MammographyViewKey2 viewKey1, MammographyViewKey2 viewKey2) {
        MammographyViewKey2 otherViewKey1 = resolveKey(viewKey1);
        MammographyViewKey2 otherViewKey2 = resolveKey(viewKey2);
        return StepDefinitionBuilder.withViewPair(baseKey, otherViewKey1).setRequiredViews(baseKey).setBackupViews(otherViewKey1, otherViewKey2).buildProtocol();
    }

    /**
     * Every second view in the table passes through here, so all comparisons are against the
     * PriorKeys.MOST_RECENT kind.
     */
    private static MammographyViewKey2 resolveKey(MammographyViewKey2 baseViewKey) {
        return MammographyViews2.withKind(baseViewKey, PriorKeys.MOST_RECENT);
    }

    /**
     * Holds only static members, so no instances are made.
     */
    private MammographyProtocols() {

    }

    /**
     * Nothing is cached: every call builds a new rule table and layout.
     */
    public static IntPoint getLayout(AnatomicalOrientation anatomicalOrientation, int numberOfMonitors) {
        return buildLayout(anatomicalOrientation, numberOfMonitors);
    }
}
