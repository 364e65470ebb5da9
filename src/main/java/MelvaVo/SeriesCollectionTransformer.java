/*
 * Takes a study UID String, fetches the presentation list from the manager, and collects each
 * entry's series instance UID.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import java.util.List;

import org.apache.commons.collections.Transformer;

/**
 * Maps a study UID to the series UIDs of the presentations known for that study.
 */
public final class SeriesCollectionTransformer implements Transformer {
    public final PresentationStateManager presentationManager;

    public SeriesCollectionTransformer(final PresentationStateManager presentationManager) {
         this.presentationManager = presentationManager;
    }

    @Override
    public Object transform(Object object) {
        // Input that is not a String fails with ClassCastException.
        String studyUid = (String) object;
        List presentations = presentationManager.getPresentationList(studyUid);
        return CollectionUtilities.collect(presentations, new Transformer() {
            @Override
            public Object transform(Object object) {
                StudyPresentation entry = (StudyPresentation) object;
                return entry.getSeriesInstanceUid();
            }
        });
    }
}
