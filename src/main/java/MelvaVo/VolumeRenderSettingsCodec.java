/*
 * Moves volume-render reslice settings between an AdvancedVisualizationBlock and a FilterKind
 * series. create reads the series UID, filter type, origin, geometry and slab thickness from the
 * header when it is called. It returns a callback that applies them to a series with the same UID.
 * writeSettings goes the other way and stores the UID, filter type, slice gap, row and column
 * vectors, and the dataset's source range. The two directions use different header fields.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.volumerendering.lib.client.VolumeRenderParameters;

public class VolumeRenderSettingsCodec implements SeriesCallbackFactory, SettingsWriter
{
    public SeriesCallback create(final AdvancedVisualizationBlock header) throws DicomException
    {
        // All header values are read here, so the callback never holds the header, and later
        // header changes don't affect it.
        final String uid = header.getSeriesUid();
        final VolumeRenderParameters.FilterType filter = header.getFilterType();
        final Coordinate4D originCoord = header.getOrigin();
        final Coordinate4D geometryCoord = header.getGeometry();
        final double thickness = header.getSlabThickness();
        // A thickness of Double.MAX_VALUE is treated as missing and rejected before any callback
        // is built.
        if (thickness == Double.MAX_VALUE)
            throw new DicomException("Missing slab thickess");
        
        return new SeriesCallback() {
            private final String seriesUid = uid;
            private final VolumeRenderParameters.FilterType filterType = filter;
            private final Coordinate4D origin = originCoord;
            private final Coordinate4D geometry = geometryCoord;
            private final double slabThickness = thickness;
            
            public void accept(FilterKind series)
            {
                String dsUid = series.getResliceSettings().getSeriesInstanceUid();
                // The callback only applies to the series whose UID matches the one read from the
                // header. Any other series throws IllegalStateException.
                if (!dsUid.equals(seriesUid))
                    throw new IllegalStateException("Why aren't the Series UIDs not the same in the " +  "dataset and the DicomObject?");
                    
                // The plane wraps the series' reslice settings and dataset. The stored geometry
                // and origin vectors and the slab thickness are applied to it, and then the filter
                // type is set on the series.
                ReslicePlane plane = new ReslicePlane(series.getResliceSettings(), series.getFoviaDataset());
                plane.setVectors(geometry, origin);
                plane.setScale(slabThickness);
                series.setFilterType(filterType);
            }
        };
    }
    
    public void writeSettings(AdvancedVisualizationBlock header, FilterKind series) throws DicomException
    {
        String uid = series.getResliceSettings().getSeriesInstanceUid();
        VolumeRenderParameters.FilterType filter = series.getFilterType();
        
        header.setSeriesUid(uid);
        header.setFilterType(filter);
        ResliceSeriesHeader dicomSeries = series.getResliceSettings();
        Coordinate4D rowVector = dicomSeries.getRowVector();
        Coordinate4D columnVector = dicomSeries.getColumnVector();
        header.setSliceGap(dicomSeries.getSliceGap());
        header.setRowVector(rowVector);
        header.setColumnVector(columnVector);
        
        // The first and last SOP UIDs, the reference UID and the slice count come from the
        // dataset's source range, not from the reslice settings.
        ReslicePlan plan = series.getFoviaDataset().getSourceRange();
        header.setFirstSopUid(plan.getFirstSopUid());
        header.setLastSopUid(plan.getLastSopUid());
        header.setReferenceUid(plan.getReferenceUid());
        header.setSliceCount(plan.getSliceCount());
    }
}
