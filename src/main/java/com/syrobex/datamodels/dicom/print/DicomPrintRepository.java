/*
 * Keeps the printer configurations, print protocols and printers of a print setup as three
 * observable list properties on the data model base class. Instances come only from the two static
 * factories, which fill all three lists through the setters. createSampleRepository builds its
 * printers from the same configuration list it stores. Getters return fresh copies, and every
 * change replaces or edits the internal list and then fires a property change carrying the
 * previous contents.
 */
package com.syrobex.datamodels.dicom.print;

import com.syrobex.datamodels.AbstractDataModel;
import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.dicom.DicomAttribute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DicomPrintRepository extends AbstractDataModel {
	/**
	 * Placeholder returned by getPrinters when no printer is stored. It is built during class
	 * initialization, before any repository exists.
	 */
	public static final Printer EMPTY_PRINTER = createEmptyPrinter();
	public static final ModelProperty PrinterConfigurations =
			new ModelProperty(List.class, "PrinterConfigurations", "Printer Configurations");
	public static final ModelProperty Printers =
			new ModelProperty(List.class, "Printers", "Printers");

	public static final ModelProperty Protocols =
			new ModelProperty(List.class, "Protocols", "Protocols");

	/**
	 * Fixed-size list of the three properties, handed out by getProperties.
	 */
	public static final List PROPERTIES = Arrays.asList(PrinterConfigurations, Printers, Protocols);

	private List mPrinterConfigurations;
	private List mPrintProtocols;
	private List mPrinters;

	/**
	 * Private, so every repository is made through createSampleRepository or createInstance.
	 */
	private DicomPrintRepository() {
		mPrinterConfigurations = new ArrayList();
		mPrintProtocols = new ArrayList();
		mPrinters = new ArrayList();
	}

	@Override
	public Collection getProperties() {
		return PROPERTIES;
	}

	public List getPrinterConfigurations() {
		return new ArrayList(mPrinterConfigurations);
	}

	public List getProtocols() {
		return new ArrayList(mPrintProtocols);
	}

	/**
	 * Puts the configuration's default protocol first, then each stored protocol that
	 * config.isValid accepts, in stored order. A null config throws a NullPointerException on the
	 * first call.
	 */
	public List getProtocols(final PrinterConfiguration config) {
		final List list = new ArrayList();
		list.add(config.getDefaultProtocol());
		for (Iterator i = mPrintProtocols.iterator(); i.hasNext();) {
			final PrintProtocol protocol = (PrintProtocol)i.next();
			if (config.isValid(protocol)) {
				list.add(protocol);
			}
		}
		return list;
	}

	public List getPrinters() {
		// With nothing stored, callers get a one-element immutable list holding EMPTY_PRINTER
		// rather than an empty list.
		if (mPrinters.isEmpty()) {
			return Collections.singletonList(EMPTY_PRINTER);
		}
		return new ArrayList(mPrinters);
	}

	public void setPrinterConfigurations(final List configs) {
		final List oldValue = mPrinterConfigurations;
		// The caller's list is copied, so later edits to it don't reach the repository. The
		// replaced list becomes the old value of the event.
		mPrinterConfigurations = new ArrayList(configs);
		firePropertyChange(PrinterConfigurations, oldValue);
	}

	public void setProtocols(final List protocols) {
		final List oldValue = mPrintProtocols;
		mPrintProtocols = new ArrayList(protocols);
		firePropertyChange(Protocols, oldValue);
	}

	public void setPrinters(final List printers) {
		final List oldValue = mPrinters;
		mPrinters = new ArrayList(printers);
		firePropertyChange(Printers, oldValue);
	}

	public void addPrintProtocol(final PrintProtocol newProtocol) {
		// The old value is a copy taken before the change, since the add below edits the internal
		// list in place.
		final List oldValue = getProtocols();
		mPrintProtocols.add(newProtocol);
		firePropertyChange(Protocols, oldValue);
	}

	public void addPrinter(final Printer newPrinter) {
		// When no printer was stored, this old value is the EMPTY_PRINTER placeholder list, not an
		// empty list.
		final List oldValue = getPrinters();
		mPrinters.add(newPrinter);
		firePropertyChange(Printers, oldValue);
	}

	public void removePrintProtocol(final PrintProtocol protocol) {
		final List oldValue = getProtocols();
		// List.remove drops only the first element equal to the argument and does nothing if none
		// matches; the event is fired either way.
		mPrintProtocols.remove(protocol);
		firePropertyChange(Protocols, oldValue);
	}

	public void removePrintProtocol(final String name) {
		final List oldValue = getProtocols();
		// Removes only the first protocol whose name equals the argument, and fires an event only
		// then. With no match, nothing changes and nothing fires.
		for (Iterator iter = mPrintProtocols.iterator(); iter.hasNext();) {
			final PrintProtocol print = (PrintProtocol)iter.next();
			if (print.getName().equals(name)) {
				iter.remove();
				firePropertyChange(Protocols, oldValue);
				return;
			}

		}
	}

	public void removePrinter(final Printer printer) {
		final List oldValue = getPrinters();
		mPrinters.remove(printer);
		firePropertyChange(Printers, oldValue);
	}

	/**
	 * Configurations are set before protocols and printers, and the printers are derived from that
	 * same list, one per configuration in the order listed.
	 */
	public static DicomPrintRepository createSampleRepository() {
		final List printerConfigs = new ArrayList();
		printerConfigs.add(EtiamDicomPri3.getPrinterConfiguration());
		printerConfigs.add(KonicaDryPro751And752.getConfiguration());
		printerConfigs.add(KonicaDryPro771.getConfiguration());
		printerConfigs.add(KonicaDryPro793.getConfiguration());
		printerConfigs.add(KodakDryView8150.getConfiguration());
		printerConfigs.add(KodakDryView8900.getConfiguration());
		printerConfigs.add(AgfaDrystar5500.getConfiguration());
		printerConfigs.add(AgfaDrystar3000.getConfiguration());
		printerConfigs.add(FujiDryPix7000.getConfiguration());
		printerConfigs.add(AycanXrayPrint.getPrinterConfiguration());
		printerConfigs.add(Kodak9410.getConfiguration());

		final DicomPrintRepository result = new DicomPrintRepository();
		result.setPrinterConfigurations(printerConfigs);
		result.setProtocols(createSampleProtocols());
		result.setPrinters(createSamplePrinters(printerConfigs));

		return result;
	}

	public static DicomPrintRepository createInstance(final List printConfigs, final List protocols, final List printers) {
		final DicomPrintRepository result = new DicomPrintRepository();
		result.setPrinterConfigurations(printConfigs);
		result.setProtocols(protocols);
		result.setPrinters(printers);

		return result;
	}

	private static List createSamplePrinters(final List printerConfigs) {
		final List result = new ArrayList();
		for (Iterator i = printerConfigs.iterator(); i.hasNext();) {
			final PrinterConfiguration configuration = (PrinterConfiguration)i.next();

			final String configuationName = configuration.getDefaultProtocol().getName();
			// The printer name is the default protocol's name up to " Defaults", so "ABC Defaults"
			// gives "ABC". A name without that text makes indexOf return -1, and substring then
			// throws StringIndexOutOfBoundsException.
			final String printerName = configuationName.substring(0, configuationName.indexOf(" Defaults"));

			// Every sample printer gets the same AE title, host and port; only the name and
			// configuration differ.
			result.add(createPrinter(printerName, "AETITLE", "localhost", 1234, configuration));
		}
		return result;
	}

	private static Printer createPrinter(final String name, final String aeTitle,
										 final String hostname, final int port,
										 final PrinterConfiguration configuration) {
		final Printer printer = new Printer();
		printer.setProperty(Printer.Name, name);
		printer.setProperty(Printer.AeTitle, aeTitle);
		printer.setProperty(Printer.Host, hostname);
		printer.setProperty(Printer.Port, new Integer(port));
		printer.setProperty(Printer.Configuration, configuration);
		return printer;
	}

	private static List createSampleProtocols() {
		final List result = new ArrayList();

		final PrintProtocol protocol0 = new PrintProtocol();
		protocol0.setName("1x1 Portrait Trim box 5 copies");
		// The Java literal holds a single backslash, so the stored value is STANDARD\1,1.
		protocol0.setProperty(DicomAttribute.ImageDisplayFormat, "STANDARD\\1,1");
		protocol0.setProperty(DicomAttribute.FilmOrientation, "PORTRAIT");
		protocol0.setProperty(DicomAttribute.Trim, "YES");
		protocol0.setProperty(DicomAttribute.NumberOfCopies, 5);
		result.add(protocol0);

		final PrintProtocol protocol1 = new PrintProtocol();
		protocol1.setName("2x2 Portrait");
		protocol1.setProperty(DicomAttribute.ImageDisplayFormat, "STANDARD\\2,2");
		protocol1.setProperty(DicomAttribute.FilmOrientation, "PORTRAIT");
		result.add(protocol1);

		final PrintProtocol protocol2 = new PrintProtocol();
		protocol2.setName("3x3 Landscape");
		protocol2.setProperty(DicomAttribute.ImageDisplayFormat, "STANDARD\\3,3");
		protocol2.setProperty(DicomAttribute.FilmOrientation, "LANDSCAPE");
		result.add(protocol2);

		final PrintProtocol protocol3 = new PrintProtocol();
		protocol3.setName("5x5 Portrait 14\"x17\"");
		protocol3.setProperty(DicomAttribute.ImageDisplayFormat, "STANDARD\\5,5");
		protocol3.setProperty(DicomAttribute.FilmOrientation, "PORTRAIT");
		protocol3.setProperty(DicomAttribute.FilmSizeID, "14INX17IN");
		result.add(protocol3);

		return result;
	}

	private static Printer createEmptyPrinter() {
		final Printer result = new Printer();

		result.setProperty(Printer.Name, "No Printers Defined");
		result.setProperty(Printer.AeTitle, "");
		result.setProperty(Printer.Host, "");
		result.setProperty(Printer.Port, new Integer(0));
		result.setProperty(Printer.Configuration, PrinterConfiguration.getEmptyConfiguration());

		return result;
	}

}
