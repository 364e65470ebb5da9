/*
 * Loads the presentation-state series of a list of data models that the manager does not already
 * list for their study. startLoading keeps only models whose series type is a visible presentation
 * state, drops those already known, indexes the rest by series UID, and starts a
 * SeriesLocationFinder with a callback. When the finder reports locations keyed by StudySeriesKey,
 * each location is matched back to its model, turned into a StudyPresentation, grouped by study
 * UID, and each group is passed to the manager. The finder itself is returned as the Cancellable,
 * so the caller can stop the lookup.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.google.common.collect.Maps;
import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.tools.lib.concurrent.Cancellable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;

public class PresentationStateSeriesLoader {
    
    /**
     * The visibility filter runs first, so the novelty check only compares the surviving models;
     * allowDialogs is only carried through to notifyPresentationChanged.
     */
    public static Cancellable startLoading(final PresentationStateManager presentationManager,
            List safeProvider, final boolean allowDialogs) {
        final List models = filterNewSeries(
                presentationManager, CollectionUtilities.filter(safeProvider, visiblePresentationStateFilter()));
        // The callback captures this map, so buildEntries later resolves each reported location
        // through it rather than through the list.
        final Map modelsByUid = indexBySeriesUid(models);
        SeriesLocationFinder locationFinder = new SeriesLocationFinder(
                models, createCallback(presentationManager, modelsByUid, allowDialogs));
        locationFinder.start();
        
        return locationFinder;
    }
    
    private static Map indexBySeriesUid(List models) {
        Map map = Maps.newHashMap();
        // HashMap.put replaces on a repeated key, so with two models of one series UID the later
        // model in the list is the one kept.
        for (DataModel model: (List<DataModel>) models) {
            map.put(
                    model.getProperty(DicomAttribute.SeriesInstanceUID), 
                    model);
        }
        return map;
    }
    /**
     * Skips the series that the presentation state manager already lists for their study.
     * @return  the remaining list to be loaded.
     */
    private static List filterNewSeries(
            final PresentationStateManager presentationManager, List list) {
        
        // Filter out series that are already present
           Set studyUids = new HashSet(CollectionUtilities.collect(list, DicomAttribute.StudyInstanceUID
                        .asTransformer()));
        // The transformer built from the manager supplies the value for each study UID; the
        // predicate below reads that value as a List of series UIDs.
        final Transformer seriesTransformer = 
            new SeriesCollectionTransformer(presentationManager);
        // Keys are the distinct study UIDs (deduplicated through the HashSet) mapped by identity,
        // so each study is asked once however many of its series are in the list.
        final Map studyToSeriesUids = CollectionUtilities
                .groupRelated(new ArrayList(studyUids),
                        CollectionUtilities.IDENTITY_TRANSFORMER, seriesTransformer);
        
        return CollectionUtilities.filter(list, new Predicate() {
            @Override
            public boolean evaluate(Object object) {
                DataModel model = (DataModel) object;
                String studyUid = (String) model.getProperty(DicomAttribute.StudyInstanceUID);
                String seriesUid = (String) model
                        .getProperty(DicomAttribute.SeriesInstanceUID);
                List uids = (List) studyToSeriesUids.get(studyUid);
                // A model stays when its study has no entry or its series UID is absent; e.g.
                // study S known with series [A] and models A and B of S leaves only B.
                return uids == null || !uids.contains(seriesUid);
            }
        });
    }
    
    private static ResultCallback createCallback(
            final PresentationStateManager presentationManager, 
            final Map modelsByUid, final boolean allowDialogs) {        
        // Loading runs inside onResults before it returns, so the callback hands back
        // Cancellable.NULL_INSTANCE rather than a handle to further work.
        return new ResultCallback() {
            @Override
            public Cancellable onResults(Map locations) {
                loadSeries(presentationManager, modelsByUid, locations, allowDialogs);
                return Cancellable.NULL_INSTANCE;
            }
        };
    }
    /**
     * Groups the presentations by study and hands each group to the presentation manager.
     */
    private static void loadGroupedSeries(
            PresentationStateManager presentationManager, Map modelsByUid, 
            Map locations, boolean allowDialogs) {
        // All entries are built before any notify, so a failure in buildEntries leaves every study
        // unnotified.
        List presentations = buildEntries(modelsByUid, locations);
        Map presentationsByUid = groupByKey(presentations);
        // One notifyPresentationChanged per study UID, each with the whole list of that study's
        // presentations.
        Iterator iterator = presentationsByUid.keySet().iterator();
        while (iterator.hasNext()) {
            String studyUid = (String) iterator.next();
            presentationManager.notifyPresentationChanged(
                    studyUid, 
                    (List) presentationsByUid.get(studyUid), allowDialogs);
        }
    }
    /**
     * Each entry of locations is read as StudySeriesKey to SeriesLocation; the result has one
     * StudyPresentation per entry.
     */
    private static List buildEntries(final Map modelsByUid, Map locations) {
        Transformer transformer = new Transformer() {
            @Override
            public Object transform(Object object) {
                Map.Entry entry = (Map.Entry) object;
                final StudySeriesKey seriesKey = (StudySeriesKey) entry.getKey();
                final SeriesLocation location = (SeriesLocation) entry.getValue();
                          
                // Model must be available...
                DataModel model = (DataModel) modelsByUid.get(seriesKey.getSeriesInstanceUid());
                // A location whose series UID is not in modelsByUid aborts the whole batch: the
                // exception leaves collect, loadGroupedSeries and onResults.
                if (model == null) {
                    throw new IllegalStateException(
                            "Cannot find series data model for series location" + location);
                }
                
                return StudyPresentation.forSource(model, location);
            }
        };
        return CollectionUtilities.collect(locations.entrySet(), transformer);
    }    
    /**
     * Groups StudyPresentations under their study instance UID, the key loadGroupedSeries iterates
     * over.
     */
    private static Map groupByKey(List list) {
        return CollectionUtilities.groupRelated(list, new Transformer() {
            @Override
            public Object transform(Object object) {
                StudyPresentation entry = (StudyPresentation) object;
                return entry.getStudyInstanceUid();
            }
        });
    }
    /**
     * A model passes when the series type read through a DataModelSeriesHeader reports itself a
     * visible presentation state.
     */
    private static Predicate visiblePresentationStateFilter() {
        return new Predicate() {
            @Override
            public boolean evaluate(Object object) {
                DataModel model = (DataModel) object;
                return new DataModelSeriesHeader(model).getSeriesType().isVisiblePresentationState();
            }
        };
    }   
    /**
     * Public entry that takes locations already found, skipping the finder; it goes through the
     * same build, group and notify path as the callback.
     */
    public static void loadSeries(PresentationStateManager presentationManager, 
            Map modelsByUid, Map locations, boolean allowDialogs) {
        loadGroupedSeries(presentationManager, modelsByUid, locations, allowDialogs);
    }    
}
