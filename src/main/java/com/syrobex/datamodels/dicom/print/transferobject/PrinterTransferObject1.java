/*
 * Copies a printer's name, AE title, host, port and configuration into fields, and readResolve
 * sets them on a new Printer in the same order.
 */
package com.syrobex.datamodels.dicom.print.transferobject;

import com.syrobex.datamodels.dicom.print.Printer;
import com.syrobex.datamodels.dicom.print.PrinterConfiguration;

/**
 * Transfer Object for a Printer; readResolve turns it back
 * into the model object.
 * @see com.syrobex.datamodels.dicom.print.Printer
 */
public class PrinterTransferObject1 {

	/**
	 * These defaults matter only under the no-arg constructor; the copy constructor replaces them
	 * with the getter results, nulls included.
	 */
	private String mName = "";
	private String mAeTitle = "";
	private String mHost = "";
	private int mPort = 0;
    /**
     * Kept as the model PrinterConfiguration reference rather than as a transfer object.
     */
    private PrinterConfiguration mConfiguration = null;

    public PrinterTransferObject1() {}

    public PrinterTransferObject1(Printer printer) {
		mName = printer.getName();
		mAeTitle = printer.getAeTitle();
		mHost = printer.getHost();
		mPort = printer.getPort();
        mConfiguration = printer.getConfiguration();
	}

    /**
     * Unlike the protocol and configuration transfer objects, every field is set here with no null
     * check.
     */
    public Printer readResolve() {

        Printer printer =  new Printer();
		printer.setName(mName);
		printer.setAeTitle(mAeTitle);
		printer.setHost(mHost);
		printer.setPort(mPort);
        printer.setConfiguration(mConfiguration);
		return printer;
		}
}
