/*
 * Moves volume-render state between an AdvancedVisualizationBlock and a viewer in both directions.
 * create reads the series UID, filter type, plane origin and normal, and transfer function from
 * the block, and returns a callback that later applies them to a viewer. The callback refuses a
 * viewer whose dataset has a different series UID. writeSettings goes the other way, copying the
 * viewer's current values and its dataset's source range into the block.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.volumerendering.lib.client.View3DTransferFunction;
import com.syrobex.volumerendering.lib.client.VolumeRenderParameters;

public class VolumeRenderStateConverter implements SeriesCallbackFactory, SettingsWriter
{
    @Override
    public SeriesCallback create(AdvancedVisualizationBlock reader) throws DicomException
    {
        // All block reads happen here, so a read failure throws DicomException from create rather
        // than later.
        final String uid = reader.getSeriesUid();
        final VolumeRenderParameters.FilterType filter = reader.getFilterType();
        final Coordinate4D origin = reader.getOrigin();
        final Coordinate4D normal = reader.getNormal();
        final View3DTransferFunction function = reader.getTransferFunction();

        return new SeriesCallback()
        {
            private final String seriesUid = uid;
            private final VolumeRenderParameters.FilterType filterType = filter;
            private final Coordinate4D origin4D = origin;
            private final Coordinate4D normal4D = normal;
            private final View3DTransferFunction transferFunction = function;

            @Override
            public void accept(FilterKind viewer)
            {
                FoviaSourceDataset series = viewer.getFoviaDataset();
                // A viewer showing a different series fails with IllegalStateException before
                // anything is changed.
                if (!series.getInstanceUid().equals(seriesUid)) {
                    throw new IllegalStateException("Why aren't the Series UIDs not the same in the dataset and the DicomObject?");
                }

                ResliceSeriesHeader imageSeries = viewer.getResliceSettings();
                // The plane is built from the viewer's reslice header and dataset, and setVectors
                // receives the normal first and the origin second.
                ReslicePlane reslicePlane = new ReslicePlane(imageSeries, series);
                reslicePlane.setVectors(normal4D, origin4D);

                viewer.setFilterType(filterType);
                viewer.setTransferFunction(transferFunction);
            }
        };
    }

    @Override
    public void writeSettings(AdvancedVisualizationBlock reader, FilterKind viewer) throws DicomException
    {
        FoviaSourceDataset series = viewer.getFoviaDataset();
        String uid = series.getInstanceUid();
        VolumeRenderParameters.FilterType filterType = viewer.getFilterType();
        View3DTransferFunction transferFunction = viewer.getTransferFunction();
        reader.setSeriesUid(uid);
        reader.setFilterType(filterType);
        reader.setTransferFunction(transferFunction);

        ResliceSeriesHeader imageSeries = viewer.getResliceSettings();
        // The origin comes from the header's column vector and the normal from its row vector;
        // create later passes these back through setVectors.
        Coordinate4D origin = imageSeries.getColumnVector();
        Coordinate4D normal = imageSeries.getRowVector();
        reader.setOrigin(origin);
        reader.setNormal(normal);

        // The dataset's source range supplies the first and last image ids, the reference UID and
        // the slice count.
        ReslicePlan reslicePlan = viewer.getFoviaDataset().getSourceRange();
        reader.setFirstImageId(reslicePlan.getFirstImageId());
        reader.setLastImageId(reslicePlan.getLastImageId());
        reader.setReferenceUid(reslicePlan.getReferenceUid());
        reader.setSliceCount(reslicePlan.getSliceCount());
    }
}
