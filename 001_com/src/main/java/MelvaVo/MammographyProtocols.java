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
                return (LayoutType.MAMMOGRAPHY == stepDefinition.getDefinition());
            }

            @Override
            public IntPoint createStep(ProtocolStepDefinition stepDefinition, AnatomicalOrientation anatomicalOrientation, int numberOfMonitors) {
                // The view check runs before any layout is built.
                HangingProtocols.verifyView(LayoutType.MAMMOGRAPHY, stepDefinition);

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

                pairItem(MammographyViews2.RightCC,   MammographyViews2.RightMLO),
                pairItem(MammographyViews2.LeftCC,    MammographyViews2.LeftMLO),

                pairItem(MammographyViews2.RightXCCl, MammographyViews2.RightMLO),
                pairItem(MammographyViews2.LeftXCCl,  MammographyViews2.LeftMLO),

                pairItem(MammographyViews2.RightMLOImplantDisplaced, MammographyViews2.RightML),
                pairItem(MammographyViews2.LeftMLOImplantDisplaced,  MammographyViews2.LeftML),

                pairItem(MammographyViews2.RightXCCm, MammographyViews2.RightMLO),
                pairItem(MammographyViews2.LeftXCCm,  MammographyViews2.LeftMLO),

                pairItem(MammographyViews2.RightMLImplantDisplaced, MammographyViews2.RightML),
                pairItem(MammographyViews2.LeftMLImplantDisplaced,  MammographyViews2.LeftML),

                tripleItem(MammographyViews2.RightSpotCC, MammographyViews2.RightLM, MammographyViews2.RightMLO),
                tripleItem(MammographyViews2.LeftSpotCC,  MammographyViews2.LeftLM,  MammographyViews2.LeftMLO),
                tripleItem(MammographyViews2.RightMagnifiedCC, MammographyViews2.RightLMO, MammographyViews2.RightMLO),
                tripleItem(MammographyViews2.LeftMagnifiedCC,  MammographyViews2.LeftLMO,  MammographyViews2.LeftMLO),

                pairItem(MammographyViews2.RightCCImplantDisplaced, MammographyViews2.RightMLO),
                pairItem(MammographyViews2.LeftCCImplantDisplaced,  MammographyViews2.LeftMLO),

                pairItem(MammographyViews2.RightSpotMLO, MammographyViews2.RightML),
                pairItem(MammographyViews2.LeftSpotMLO,  MammographyViews2.LeftML),

                tripleItem(MammographyViews2.RightSpotMagnifiedCC, MammographyViews2.RightLM, MammographyViews2.RightMLO),
                tripleItem(MammographyViews2.LeftSpotMagnifiedCC,  MammographyViews2.LeftLM,  MammographyViews2.LeftMLO),
                tripleItem(MammographyViews2.RightRolledLateralCC, MammographyViews2.RightLMO, MammographyViews2.RightMLO),
                tripleItem(MammographyViews2.LeftRolledLateralCC,  MammographyViews2.LeftLMO,  MammographyViews2.LeftMLO),

                pairItem(MammographyViews2.RightRolledMedialCC, MammographyViews2.RightMLO),
                pairItem(MammographyViews2.LeftRolledMedialCC,  MammographyViews2.LeftMLO),

                pairItem(MammographyViews2.RightMagnifiedMLO, MammographyViews2.RightML),
                pairItem(MammographyViews2.LeftMagnifiedMLO,  MammographyViews2.LeftML),

                tripleItem(MammographyViews2.RightTangentialCC, MammographyViews2.RightLM, MammographyViews2.RightMLO),
                tripleItem(MammographyViews2.LeftTangentialCC,  MammographyViews2.LeftLM,  MammographyViews2.LeftMLO),
                tripleItem(MammographyViews2.RightFromBelow, MammographyViews2.RightLMO, MammographyViews2.RightMLO),
                tripleItem(MammographyViews2.LeftFromBelow,  MammographyViews2.LeftLMO,  MammographyViews2.LeftMLO),

                pairItem(MammographyViews2.RightSpotML,      MammographyViews2.RightML),
                pairItem(MammographyViews2.RightMagnifiedML, MammographyViews2.RightML),
                pairItem(MammographyViews2.LeftSpotML,       MammographyViews2.LeftML),
                pairItem(MammographyViews2.LeftMagnifiedML,  MammographyViews2.LeftML),

                pairItem(MammographyViews2.RightSpotLM,      MammographyViews2.RightML),
                pairItem(MammographyViews2.RightMagnifiedLM, MammographyViews2.RightML),
                pairItem(MammographyViews2.LeftSpotLM,       MammographyViews2.LeftML),
                pairItem(MammographyViews2.LeftMagnifiedLM,  MammographyViews2.LeftML),

                pairItem(MammographyViews2.RightSIO,          MammographyViews2.RightML),
                pairItem(MammographyViews2.RightAxillaryTail, MammographyViews2.RightML),
                pairItem(MammographyViews2.LeftSIO,           MammographyViews2.LeftML),
                pairItem(MammographyViews2.LeftAxillaryTail,  MammographyViews2.LeftML),

                pairItem(MammographyViews2.RightCV, MammographyViews2.RightMLO),
                pairItem(MammographyViews2.LeftCV,  MammographyViews2.LeftMLO),

                pairItem(MammographyViews2.RightTangentialMLO, MammographyViews2.RightML),
                pairItem(MammographyViews2.LeftTangentialMLO,  MammographyViews2.LeftML),

                pairItem(MammographyViews2.RightNippleInProfile,  MammographyViews2.RightML),
                pairItem(MammographyViews2.RightInframammaryFold, MammographyViews2.RightML),
                pairItem(MammographyViews2.RightAxilla,           MammographyViews2.RightML)
        };

        // The rules go to createProtocol through CollectionUtilities.finalList in table order,
        // together with the orientation and monitor count.
        return  HangingProtocols.createProtocol(CollectionUtilities.finalList(ruleSet), anatomicalOrientation, numberOfMonitors);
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
