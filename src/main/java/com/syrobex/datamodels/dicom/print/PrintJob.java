/*
 * Bundles what one print request needs: the target printer, the print protocol with its film
 * settings, the image provider, and the calling AE title of this side. Values live in the
 * inherited property map under the four keys below. Derived views read through to the stored
 * objects: configuration from the printer, collation from the protocol, and connection parameters
 * from both. A printer must be set before those are used, and a protocol before collate.
 */
package com.syrobex.datamodels.dicom.print;

import com.syrobex.datamodels.MapDataModel;
import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.dicom.DicomConnectionParameters;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class PrintJob extends MapDataModel {

    public static final ModelProperty Printer = new ModelProperty(Printer.class, "Printer", "Printer");
    public static final ModelProperty Protocol = new ModelProperty(PrintProtocol.class, "Protocol", "Print Protocol");
    public static final ModelProperty ImageProvider = new ModelProperty(DicomPrintImageProvider.class, "ImageProvider",
            "Image Provider");
    public static final ModelProperty AeTitle = new ModelProperty(String.class, "AeTitle", "AE Title");

    /**
     * Fixed key order that getProperties hands out; the list is unmodifiable, so adding a property
     * means editing this array.
     */
    public static final List PROPERTIES =
            Collections.unmodifiableList(Arrays.asList(new Object[] { Printer, Protocol, ImageProvider,
                    AeTitle }));

    public Object getProperty(ModelProperty property) throws IllegalArgumentException {
        return super.getProperty(property);
    }

    public Collection getProperties() {
        return PROPERTIES;
    }

    public void setImageProvider(DicomPrintImageProvider provider) {
        setProperty(ImageProvider, provider);
    }

    public void setProtocol(PrintProtocol protocol) {
        setProperty(Protocol, protocol);
    }

    public void setPrinter(Printer printer) {
        setProperty(Printer, printer);
    }

    public Printer getPrinter() {
        return (Printer) getProperty(Printer);
    }

    public PrintProtocol getProtocol() {
        return (PrintProtocol) getProperty(Protocol);
    }

    public PrinterConfiguration getConfiguration() {
        return getPrinter().getConfiguration();
    }

    public void setCallingAeTitle(String aeTitle) {
        setProperty(AeTitle, aeTitle);
    }

    public String getCallingAeTitle() {
        return (String) getProperty(AeTitle);
    }

    public DicomPrintImageProvider getImageProvider() {
        return (DicomPrintImageProvider) getProperty(ImageProvider);
    }

    /**
     * Host, port and called AE title come from the printer and the calling title from this job;
     * e.g. a printer at host h, port 104, titled "PRN", with calling title "WS" yields parameters
     * (h, 104, "PRN", "WS").
     */
    public DicomConnectionParameters getConnectionParameters() {
        Printer printer = getPrinter();
        return new DicomConnectionParameters(printer.getHost(), printer.getPort(), printer.getAeTitle(),
                getCallingAeTitle());
    }

    public boolean collate() {
        return getProtocol().collate();
    }

}
