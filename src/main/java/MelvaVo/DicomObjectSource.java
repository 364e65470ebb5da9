/*
 * Supplies a single DICOM object to callers that ask for one by SOP instance UID, fetching it
 * lazily and caching it in a field. Subclasses decide how the object is fetched. The two factories
 * cover two cases: reading the first image of a session series through its supplier, or reusing an
 * object already held. Every read goes through DicomObjectCopier.copy, both on fetch for the
 * second factory and on each lookup.
 */
package MelvaVo;

import com.garberex.dicom.DicomObject;
import com.syrobex.lib.dicomtools.DicomObjectCopier;
import com.syrobex.lib.dicomtools.DicomObjectProvider;
import com.syrobex.lib.dicomtools.DicomObjectSupplier;
import com.syrobex.lib.dicomtools.DicomObjectSupplierListProducerFactory;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.logging.DebugManager;

import java.util.List;

public abstract class DicomObjectSource implements DicomObjectProvider {

    private DicomObject dicomObject = null;

    @Override
    public DicomObject getDicomObjectByUid(String sopInstanceUid) {
        // The fetch runs only while nothing is cached. A fetch that returned null leaves the field
        // null, so the next call fetches again.
        if (dicomObject == null) {
            loadDicomObject();
        }

        return DicomObjectCopier.copy(dicomObject);
    }

    /**
     * Replaces the cached object with a fresh fetch and reports whether one was obtained, so it
     * can also be called to reload.
     */
    public boolean loadDicomObject() {
        this.dicomObject = fetchDicomObject();
        return dicomObject != null;
    }

    public abstract DicomObject fetchDicomObject();

    public static DicomObjectSource fromSeries(final ProtocolRepository eventBus, final SessionSeries series) {
        return new DicomObjectSource() {

            @Override
            public DicomObject fetchDicomObject() {
                try {
                    SeriesHeader header = series.getSeriesHeader();
                    // Only the header's image at index 0 is used to pick the SOP instance UID.
                    String imageSopInstanceUid = header.getImageSopInstanceUid(header.getImageId(0));
                    List suppliers = ImageLoader.getSuppliersForEntity(eventBus, series,
                            imageSopInstanceUid,
                            DicomObjectSupplierListProducerFactory.create());
                    // This is checked only when the JVM runs with assertions enabled; otherwise
                    // the first supplier is used whatever the list size.
                    assert suppliers.size() == 1;
                    return (DicomObject) ((DicomObjectSupplier) suppliers.get(0)).get();
                } catch (Exception e) {
                    DebugManager.getDefault().printException("Failed to obtain source DicomObject", e);
                    return null;
                }
            }
        };
    }

    public static DicomObjectSource fromDicomObject(final DicomObject source) {
        return new DicomObjectSource() {
            @Override
            public DicomObject fetchDicomObject() {
                return DicomObjectCopier.copy(source);
            }
        };
    }

}
