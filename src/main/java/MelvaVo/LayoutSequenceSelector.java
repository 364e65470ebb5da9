/*
 * Chooses sequence layout protocols for a study behind two flags fixed at construction. The MG
 * modality group is served by a mammography matcher built once when mammography is enabled; every
 * other group needs the advanced layout privilege and gets a new SequenceProtocolMatcher built
 * from eventBus's configured sequences on each call. matchProcedures and findPriors both resolve
 * the modality group, check the matching flag, then delegate through selectorFor. Each sequence's
 * steps and extra steps become ordered ProtocolTemplates, and a catch-all step is appended.
 */
package MelvaVo;

import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.viewer.layout.protocol.DynamicStepId;
import com.syrobex.viewer.layout.protocol.definition.StepDefinitionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class LayoutSequenceSelector implements ProtocolSelector {
    private final ProtocolSelector matcher;
    private final boolean sequencesEnabled;
    private final boolean mammographyEnabled;
    private final ProtocolRepository eventBus;

    public LayoutSequenceSelector(Viewer viewer, KvCollectionAccess protocolAccess) {
        eventBus = viewer.getContext();
        sequencesEnabled = ProtocolManagerMenu.hasAdvancedLayoutPrivilege(viewer);
        mammographyEnabled = MammographyViewerExtension.isMammography(viewer);
        // matcher stays null unless mammography is enabled; the MG checks in matchProcedures and
        // findPriors return before selectorFor could hand it out.
        if (mammographyEnabled) {
            matcher = MammographySequenceProtocolMatcher.createMatcher(viewer, protocolAccess, viewer.getContext().getAnatomicalOrientation());
        } else {
            matcher = null;
        }
    }

    @Override
    public List matchProcedures(SessionStudy study, WorklistRequestedProcedure procedure, boolean dir, boolean isSeparateChecking) {
        NameFormatter modalityGroup = ViewingFrameLayoutMatcher.resolveStudyModality(study, procedure);
        // MG is gated only by the mammography flag, all other groups only by sequencesEnabled.
        if (modalityGroup == NameFormatter.MG) {
            if (!mammographyEnabled) {
                DebugManager.getDefault().printTrace("Mammography Layout Sequences disabled, will not try to match sequence protocols");
                return Collections.EMPTY_LIST;
            }
        } else if (!sequencesEnabled) {
            DebugManager.getDefault().printTrace("Layout Sequences disabled, will not try to match sequence protocols");
            return Collections.EMPTY_LIST;
        }
        ProtocolSelector selector = selectorFor(modalityGroup);
        return selector.matchProcedures(study, procedure, dir, isSeparateChecking);
    }

    public StudyMatchResult findPriors(LayoutProtocol2 protocol, SessionStudy study, List priors, Map itemToProcedureMap) {
        // The procedure is looked up by study; a study missing from the map passes null to
        // resolveStudyModality.
        NameFormatter modalityGroup = ViewingFrameLayoutMatcher.resolveStudyModality(study, (WorklistRequestedProcedure) itemToProcedureMap.get(study));
        if (modalityGroup == NameFormatter.MG) {
            if (!mammographyEnabled) {
                return null;
            }
        } else if (!sequencesEnabled) {
            return null;
        }
        ProtocolSelector selector = selectorFor(modalityGroup);
        return selector.buildItem(protocol, study, priors, itemToProcedureMap);
    }

    private ProtocolSelector selectorFor(NameFormatter modalityGroup) {
        if (modalityGroup == NameFormatter.MG) {
            return matcher;
        }
        // Sequences are reread from eventBus on every call rather than cached.
        return new SequenceProtocolMatcher(buildSequences(modalityGroup));
    }

    private List buildSequences(NameFormatter modalityGroup) {
        if (modalityGroup == NameFormatter.MG) {
            throw new UnsupportedOperationException();
        }
        // An unconfigured modality yields a matcher with no sequences, so nothing matches.
        if (!ModalitySupport.getConfiguredModalities(eventBus).contains(modalityGroup)) {
            return Collections.EMPTY_LIST;
        }
        Collection sequences = eventBus.getDataHost(modalityGroup).getItems();
        List newSequences = new ArrayList();
        for (StudyViewDefinition sequence : (Collection<StudyViewDefinition>) sequences) {
            List steps = toProtocolTemplates(sequence.getSteps());
            List relevantPriors = toProtocolTemplates(sequence.getExtraSteps());
            newSequences.add(withCatchAllStep(new SequenceProtocol(sequence, steps, relevantPriors)));
        }
        return newSequences;
    }

    private List toProtocolTemplates(List step) {
        List result = new ArrayList(step.size());
        for (Object aStep : step) {
            KeyedSet stepItem = (KeyedSet) aStep;
            if (!StepDefinitionUtils.isSupported(stepItem)) {
                DebugUtilities.printWarning("Skipping unsupported step");
                continue;
            }
            if (!(stepItem instanceof CriteriaGroupWrapper)) {
                // A supported step that is not a CriteriaGroupWrapper aborts the whole build
                // instead of being skipped.
                throw new UnsupportedOperationException();
            }
            CriteriaGroupWrapper group = (CriteriaGroupWrapper) stepItem;
            // Order comes from result.size(), so skipped steps leave no gaps: steps A, unsupported
            // B, C get orders 0 and 1.
            result.add(ProtocolTemplate.withOrder(group.getSource(), result.size()));
        }
        return result;
    }

    private LayoutProtocol2 withCatchAllStep(LayoutProtocol2 seed) {
        List study = new ArrayList(seed.getStudyList());
        // The catch-all goes at the end, at index size, reusing the first step's Y, or 1 if the
        // list is empty; two study steps with first Y 3 give (CATCH_ALL, 2, false, 3).
        study.add(new LayoutStepKey(DynamicStepId.CATCH_ALL, study.size(), false, study.isEmpty() ? 1 : ((IntPoint) study.get(0)).getY()));
        List series = new ArrayList(seed.getSeriesList());
        // The series catch-all is added only when series steps already exist.
        if (!series.isEmpty()) {
            series.add(new LayoutStepKey(DynamicStepId.CATCH_ALL, series.size(), false, series.isEmpty() ? 1 : ((IntPoint) series.get(0)).getY()));
        }
        // Works on copies, so seed's own lists are left unchanged.
        return new SequenceProtocol(seed.getProtocol(), study, series);
    }

    @Override
    public StudyMatchResult buildItem(ProtocolSearchRequest target, SessionStudy study2, List priorStudies, Map studyToProcedure) {
        // A target that is not a LayoutProtocol2 fails here with ClassCastException.
        LayoutProtocol2 protocol = (LayoutProtocol2) target;
        return findPriors(protocol, study2, priorStudies, studyToProcedure);
    }
}
