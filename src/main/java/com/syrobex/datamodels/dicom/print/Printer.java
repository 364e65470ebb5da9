/*
 * Describes one DICOM print destination: display name, AE title, host, port, and the
 * PrinterConfiguration that holds its allowed values and default protocol. The constructor seeds
 * name, AE title and host with empty strings and port with 0, so those getters and toString work
 * on a fresh instance. The configuration starts unset, so getDefaultProtocol needs
 * setConfiguration first.
 */
package com.syrobex.datamodels.dicom.print;

import com.syrobex.datamodels.MapDataModel;
import com.syrobex.datamodels.ModelProperty;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class Printer extends MapDataModel {

    public static final ModelProperty Name = new ModelProperty(String.class, "Name", "Printer Name");
    public static final ModelProperty AeTitle = new ModelProperty(String.class, "AeTitle", "AE Title");
    public static final ModelProperty Host = new ModelProperty(String.class, "Host", "Host");
    public static final ModelProperty Port = new ModelProperty(Integer.class, "Port", "Port");
    public static final ModelProperty Configuration =
            new ModelProperty(PrinterConfiguration.class,
                    "Configuration", "Printer Configuration");

    /**
     * Private key list; getProperties exposes it read-only.
     */
    private static final List PROPERTIES = Collections.unmodifiableList(Arrays.asList(new Object[] {
        Name, AeTitle, Host, Port, Configuration }));

    public Printer() {
        setProperty(Printer.Name, "");
        setProperty(Printer.AeTitle, "");
        setProperty(Printer.Host, "");
        // Autoboxed to Integer, which getPort casts and unboxes.
        setProperty(Printer.Port, 0);
    }

    public Collection getProperties() {
        return PROPERTIES;
    }

    public void setName(String name) {
        setProperty(Printer.Name, name);
    }

    public void setAeTitle(String aeTitle) {
        setProperty(Printer.AeTitle, aeTitle);
    }

    public void setHost(String host) {
        setProperty(Printer.Host, host);
    }

    public void setPort(int port) {
        setProperty(Printer.Port, new Integer(port));
    }

    public void setConfiguration(PrinterConfiguration configuration) {
        setProperty(Printer.Configuration, configuration);
    }

    public String getName() {
        return (String) getProperty(Printer.Name);
    }

    public String getAeTitle() {
        return (String) getProperty(Printer.AeTitle);
    }

    public String getHost() {
        return (String) getProperty(Printer.Host);
    }

    /**
     * Unboxing means a stored null port would throw here; the constructor's 0 avoids that for new
     * printers.
     */
    public int getPort() {
        return ((Integer) getProperty(Printer.Port)).intValue();
    }

    public PrinterConfiguration getConfiguration() {
        return (PrinterConfiguration) getProperty(Printer.Configuration);
    }

    public PrintProtocol getDefaultProtocol() {
        return getConfiguration().getDefaultProtocol();
    }

    /**
     * Produces e.g. "Film (PRN host:104)"; a fresh printer gives " ( :0)".
     */
    public String toString() {
        return getName() + " (" + getAeTitle() + " " + getHost() + ":" + getPort() + ")";
    }

}
