/*
 * Keeps one DicomObjectSupplier per series instance UID in a concurrent map. loadObject asks the
 * ProtocolRepository for suppliers only when a series is not yet cached, and later calls for that
 * series reuse the stored supplier. removeStudy drops the entries whose object belongs to a given
 * study, and clear empties the map.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.google.common.collect.Maps;
import com.syrobex.lib.dicomtools.DicomObjectSupplier;
import com.syrobex.lib.dicomtools.DicomObjectSupplierListProducerFactory;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.SeriesHeader;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Caches one DicomObject supplier per series instance UID.
 */
public class SeriesObjectCache
{
    private final ProtocolRepository dicomSource;

    private Map<String, DicomObjectSupplier> cache;
    
    public SeriesObjectCache(ProtocolRepository thesource)
    {
        cache = Maps.newConcurrentMap();
        dicomSource = thesource;
    }
    
    public void clear()
    {
        cache.clear();
    }
    
    public void removeStudy(String studyInstanceUID)
    {
        Iterator<DicomObjectSupplier> iterator = cache.values().iterator();
        DicomObject dicomObject;
        String currentStudyInstanceUID;        
        
        while (iterator.hasNext())
        {
            // remove the series of the given study
            dicomObject = (DicomObject) iterator.next().get();            
            // Each supplier's object is fetched and its value under code 425 compared with the
            // given UID. A match is removed by the value under code 426, so an entry leaves only
            // when that value equals the key it was stored under.
            currentStudyInstanceUID = (String) dicomObject.get(425);
            if (studyInstanceUID.equals(currentStudyInstanceUID)){
                String serInstanceUID = (String) dicomObject.get(426);
            	cache.remove(serInstanceUID);
            }
            
        }
    }

    /**
     * Primary method to access the DicomObject for a particular image
     */
    public DicomObject loadObject(ImageSeries context) throws DicomException, IOException {
        SeriesHeader series = context.getSeriesHeader();
        String seriesInstanceUID = series.getSeriesInstanceUid();
        DicomObject thisDcm = null;
        // Try the cache
        if(cache.containsKey(seriesInstanceUID))
        {
            // A hit calls get() on the stored supplier; the supplier, not the object, is what
            // stays cached.
            return (DicomObject) (cache.get(seriesInstanceUID)).get();
        }
        
        final ImageId imageId = context.getSeriesImageId();
        String sopInstanceUID = context.getSeriesHeader().getImageSopInstanceUid(imageId);
        
        // Load DicomObject from the DICOM source
        List objArray = ImageLoader.getSuppliersForEntity(dicomSource, context.getDataset(), sopInstanceUID, DicomObjectSupplierListProducerFactory.create());
        
        // Successful?
        if ((objArray != null) && (!objArray.isEmpty()))
        {
            // Only the first supplier is kept. When none is found, null is returned and nothing is
            // stored, so the next call for this series looks it up again.
            DicomObjectSupplier temp = (DicomObjectSupplier) objArray.get(0);
            thisDcm = (DicomObject) ((DicomObjectSupplier) objArray.get(0)).get();
            cache.put(seriesInstanceUID, temp);
        }
        
        return thisDcm;
    }
    
}
