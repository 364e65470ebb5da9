/*
 * Selects, from the current study's mammography images, those that at least one configured dataset
 * type accepts, and returns them with ignored entries removed. The constructor fixes the type
 * list. createCollection resolves the study and fetches that study's key-value entries once. It
 * then hands each image, wrapped in a ViewContext, to matchesAny together with those entries and
 * the series info.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.syrobex.viewer.layout.protocol.datasettype.DatasetType;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class DatasetTypeFilter extends AbstractGridLayout {
    private final List datasetTypes;

    public DatasetTypeFilter(Collection collection) {
        this.datasetTypes = CollectionUtilities.finalList(collection);
    }

    @Override
    public Collection createCollection(List list, StudyMatchResult studyMatchResult, KvCollectionAccess kvCollectionAccess, SeriesInfo seriesInfo) {
        SessionStudy currentStudy = StudyComparisonUtil.requireCurrentStudy(studyMatchResult);
        // The current study is resolved before this check, so that call runs even when no types
        // are configured.
        if (this.datasetTypes.isEmpty()) {
            return ImmutableList.of();
        }
        Collection entriesForItem = kvCollectionAccess.getEntriesForItem(currentStudy);
        List newArrayList = Lists.newArrayList();
        ImmutableList mammographyViews = MammographyViews.imagesOf(currentStudy);
        Iterator it = mammographyViews.iterator();
        while (it.hasNext()) {
            ImageSeries imageContext = (ImageSeries) it.next();
            if (matchesAny(new ViewContext(imageContext), entriesForItem, seriesInfo)) {
                newArrayList.add(imageContext);
            }
        }
        return CatchAllStepRealizer.removeIgnored(newArrayList);
    }

    private boolean matchesAny(ViewContext viewContext, Collection collection, SeriesInfo seriesInfo) {
        // Returns on the first type that matches, and an empty list gives false. The false
        // argument is passed unchanged to every match call.
        for (DatasetType datasetType : (List<DatasetType>) this.datasetTypes) {
            if (datasetType.matches(viewContext, collection, seriesInfo, false)) {
                return true;
            }
        }
        return false;
    }
}
