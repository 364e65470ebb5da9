/*
 * Sends each extender request to every registered feature and wraps the results in one composite
 * extender. The map from each feature to its session state is set once with
 * setFeatureSessionStateMap, and it must be set before any create method runs. Each create method
 * walks the map's entries, asks the feature for its extender with that entry's session state, and
 * returns a new list-backed composite. A feature that does not override a factory method
 * contributes its NULL_INSTANCE.
 */
package com.syrobex.rwl.feature;

import DataStructures.CollectionUtilities;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Iterator;
import java.util.Map;

public class InteleWorklistFeatureExtenderFactory {
    /**
     * Given an empty map at class load, so every create method returns a composite with no
     * extenders. Its map can't be replaced afterwards because the single set has already been
     * used.
     */
    public static final InteleWorklistFeatureExtenderFactory NULL_INSTANCE = new InteleWorklistFeatureExtenderFactory();
    static {
        NULL_INSTANCE.setFeatureSessionStateMap(ImmutableMap.of());
    }

    /**
     * Null until set; a create method called before that throws NullPointerException on the
     * entrySet call.
     */
    private ImmutableMap mFeatureSessionStateMap = null;

    public void setFeatureSessionStateMap(ImmutableMap featureSessionStateMap) {
        // A second call throws IllegalStateException, so the map stays fixed for the life of the
        // factory.
        Preconditions.checkState(mFeatureSessionStateMap == null);
        mFeatureSessionStateMap = featureSessionStateMap;
    }

    public FeatureTabExtender createFeatureTabExtender() {
        // Unlike the other create methods, this one builds its list through extenderExtractor,
        // which turns each entry into that feature's tab extender for its session state.
        return new FeatureTabExtenderList(CollectionUtilities.collect(mFeatureSessionStateMap.entrySet(), extenderExtractor()));
    }

    private static Function extenderExtractor() {
        return new Function<Map.Entry, FeatureTabExtender>() {
            @Override
            public FeatureTabExtender apply(Map.Entry entry) {
                // The map is raw, so the keys must be InteleWorklistFeature and the values
                // InteleWorklistFeatureSessionState; the casts are first checked here.
                InteleWorklistFeature feature = (InteleWorklistFeature)entry.getKey();
                InteleWorklistFeatureSessionState sessionState = (InteleWorklistFeatureSessionState)entry.getValue();
                return feature.createFeatureTabExtender(sessionState);
            }
        };
    }

    public WorklistTabExtender createWorklistTabExtender() {
        ImmutableList.Builder builder = ImmutableList.builder();
        // ImmutableMap keeps insertion order, so the extenders run in the order the features were
        // put into the map.
        for (Iterator<Map.Entry> entryIterator = mFeatureSessionStateMap.entrySet().iterator(); entryIterator.hasNext();) {
            Map.Entry entry = entryIterator.next();
            InteleWorklistFeature feature = (InteleWorklistFeature)entry.getKey();
            InteleWorklistFeatureSessionState sessionState = (InteleWorklistFeatureSessionState)entry.getValue();
            builder.add(feature.createWorklistTabExtender(sessionState));
        }

        return new WorklistTabExtenderList(builder.build());
    }

    public TodoPanelExtender createHistoryPanelExtender() {
        ImmutableList.Builder builder = ImmutableList.builder();
        for (Iterator<Map.Entry> entryIterator = mFeatureSessionStateMap.entrySet().iterator(); entryIterator.hasNext();) {
            Map.Entry entry = entryIterator.next();
            InteleWorklistFeature feature = (InteleWorklistFeature)entry.getKey();
            InteleWorklistFeatureSessionState sessionState = (InteleWorklistFeatureSessionState)entry.getValue();
            builder.add(feature.createHistoryPanelExtender(sessionState));
        }

        return new TodoPanelExtenderList(builder.build());
    }

    public PreviewPanelExtender createPreviewPanelExtender() {
        ImmutableList.Builder builder = ImmutableList.builder();
        for (Iterator<Map.Entry> entryIterator = mFeatureSessionStateMap.entrySet().iterator(); entryIterator.hasNext();) {
            Map.Entry entry = entryIterator.next();
            InteleWorklistFeature feature = (InteleWorklistFeature)entry.getKey();
            InteleWorklistFeatureSessionState sessionState = (InteleWorklistFeatureSessionState)entry.getValue();
            builder.add(feature.createPreviewPanelExtender(sessionState));
        }
        return new PreviewPanelExtenderList(builder.build());
    }

    /**
     * The to-sign panel gets the same preview extenders as the preview panel, wrapped in a new
     * composite on each call.
     */
    public PreviewPanelExtender createToSignPanelOrderPreviewExtender() {
        return createPreviewPanelExtender();
    }

    public PatientRecordPanelExtender createPatientRecordPanelExtender(
            final PatientRecordPanelSharedState patientRecordPanelSharedState) {
        ImmutableList.Builder builder = ImmutableList.builder();
        for (Iterator<Map.Entry> entryIterator = mFeatureSessionStateMap.entrySet().iterator(); entryIterator.hasNext();) {
            Map.Entry entry = entryIterator.next();
            InteleWorklistFeature feature = (InteleWorklistFeature)entry.getKey();
            InteleWorklistFeatureSessionState sessionState = (InteleWorklistFeatureSessionState)entry.getValue();
            builder.add(feature.createPatientRecordPanelExtender(sessionState, patientRecordPanelSharedState));
        }
        return new PatientRecordPanelExtenderList(builder.build());
    }

    public WorkflowMediatorExtender createWorkflowMediatorExtender() {
        ImmutableList.Builder builder = ImmutableList.builder();
        for (Iterator<Map.Entry> entryIterator = mFeatureSessionStateMap.entrySet().iterator(); entryIterator.hasNext();) {
            Map.Entry entry = entryIterator.next();
            InteleWorklistFeature feature = (InteleWorklistFeature)entry.getKey();
            InteleWorklistFeatureSessionState sessionState = (InteleWorklistFeatureSessionState)entry.getValue();
            builder.add(feature.createWorkflowMediatorExtender(sessionState));
        }
        return new WorkflowMediatorExtenderList(builder.build());
    }
}
