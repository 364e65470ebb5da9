/*
 * Supplies a KeyImageSeriesReader built from the viewer service's event bus, the service itself,
 * image suppliers found for the series location, and that location's data source; a new reader is
 * made on each get call.
 */
package MelvaVo;

import com.syrobex.lib.dicomtools.DicomObjectSuppliers;

import java.util.List;

public class ImageSetLoader implements ThrowingSupplier {
    private final ViewerService source;
    private final SeriesLocation options;

    public ImageSetLoader(ViewerService source, SeriesLocation options) {
        this.source = source;
        this.options = options;
    }

    @Override
    public TransferQueue get() throws Exception {
        ProtocolRepository eventBus = source.getEventBus();
        // The cast selects the overload taking a String for the null argument.
        List suppliers = ImageLoader.getSuppliers(eventBus, options, (String) null);
        return new KeyImageSeriesReader(eventBus, source, DicomObjectSuppliers.transform(suppliers), options.getDataSource());
    }
}
