package MelvaVo;

import DataStructures.CollectionUtilities;

import com.google.common.collect.Lists;
import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.Transformer;

public class SeriesLoader3 {
    /**
     * Copies the input into a list, groups it, and drops any entry under the null key before
     * returning.
     */
    public static Map groupBySeries(final Collection studies) {
        final List relatedSeries = Lists.newArrayList(studies);
        final Map series = groupRelatedSeries(relatedSeries);
        series.remove(null);
        return series;
    }

    private static Map groupRelatedSeries(final List relatedSeries) {
        // The first transformer gives each Series2 its group key; the second builds a SeriesKey3
        // from the series number and series UID.
        return CollectionUtilities.groupRelated(relatedSeries, new Transformer() {
            @Override
            public Object transform(final Object o) {
                return ((Series2)o).getGroupKey();
            }
        }, new Transformer() {
            @Override
            public Object transform(final Object o) {
                final Series2 instance = (Series2)o;
                final String seriesUid = instance.getSeriesUid();
                return new SeriesKey3(instance.getSeriesInfo().getNumber(), seriesUid);
            }
        });
    }

    /**
     * Only the first model picks the frame, and all models then load into that one frame. An empty
     * list, or no frame being found, returns without loading anything.
     */
    public static void loadSeries(final EventBus eventBus, final LoadContext context, final List models, final List loadedSeries) {
        if (models.isEmpty()) {
            return;
        }
        final DataModel model = (DataModel) models.get(0);
        final UniversalWorkflowItemId id = toWorkflowItemId(model);
        final Viewer frame = resolveFrame(eventBus.getSeriesSource(), context, id);
        if (frame == null) {
            return;
        }
        Log.trace(" --> Loading using a frame chosen at the SeriesDataModels level.");
        loadWithFrame(frame, context, models, loadedSeries);
    }

    public static void loadWithFrame(final Viewer viewer, final LoadContext loadContext, final List models, final List loadedSeries) {
        final List group = SeriesLocator2.filterSeries(models, SeriesLocator2.defaultSeriesFilter());
        final Map groupByFormat = SeriesLocator2.groupByFormat(group);
        SeriesLocator2.loadSeries(loadContext, group, new LoadRequestHandler2(viewer, loadContext, loadedSeries, groupByFormat));
    }

    public static UniversalWorkflowItemId toWorkflowItemId(final DataModel dataModel) {
        final DataModelSeriesHeader dataModelSeriesHeader = new DataModelSeriesHeader(dataModel);
        return new UniversalWorkflowItemId(dataModelSeriesHeader.getStudyAccessionNumber(), dataModelSeriesHeader.getPatientId(), dataModelSeriesHeader.getStudyInstanceUid());
    }

    /**
     * If the active frame matches this workflow item, this load is tracked on it before it is
     * returned. Otherwise the choice is left to findFrame, whose null result the caller treats as
     * "do not load".
     */
    public static Viewer resolveFrame(final SeriesSource seriesSource, final LoadContext loadContext, final UniversalWorkflowItemId universalWorkflowItemId) {
        if (SeriesLocator2.hasMatchingFrame(seriesSource, SeriesLocator2.matcherFor(universalWorkflowItemId))) {
            final Viewer frame = seriesSource.getActiveFrame();
            frame.getLoadTracker().track(loadContext);
            return frame;
        }
        return SeriesLocator2.findFrame(seriesSource, loadContext, universalWorkflowItemId);
    }

    /**
     * Only entries whose value is a Throwable are reported; other values are skipped. Each failure
     * is both logged with its stack trace and shown to the user through the error log.
     */
    public static void reportLoadErrors(final EventBus eventBus, final Map map) {
        for (final DataModel dataModel : (Set<DataModel>) map.keySet()) {
            final Object value = map.get(dataModel);
            if (value instanceof Throwable) {
                final Throwable t = (Throwable)value;
                final Object property = dataModel.getProperty(DicomAttribute.StudyInstanceUID);
                final ImageSet set = (ImageSet)dataModel.getProperty(ImageSet.DATA_SOURCE);
                Log.exception(MessageFormat.format("Could not find the series for the study: {0} with the series searcher: {1}", property, set.getDescription()), t);
                ErrorLog.getInstance().reportMessage(eventBus, MessageFormat.format(Messages.localize("GeneralSeriesLoader.CouldNotLoadStudy.Error.Message"), property, set.getName()));
            }
        }
    }
}
