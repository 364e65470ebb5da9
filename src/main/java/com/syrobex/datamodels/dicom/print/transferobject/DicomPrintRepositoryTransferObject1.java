/*
 * Carries a print repository's printer configurations, print protocols and printers as three plain
 * lists. The constructor copies them out of a DicomPrintRepository, and readResolve passes them,
 * unchanged, to DicomPrintRepository.createInstance.
 */
package com.syrobex.datamodels.dicom.print.transferobject;

import com.syrobex.datamodels.dicom.print.DicomPrintRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Transfer Object for a DicomPrintRepository; readResolve turns it back
 * into the model object.
 * @see com.syrobex.datamodels.dicom.print.DicomPrintRepository
 */
public class DicomPrintRepositoryTransferObject1 {

    /**
     * Collections.EMPTY_LIST is shared and immutable, so the constructors replace these defaults
     * and never modify them in place.
     */
    @SuppressWarnings("unchecked")
	private List mPrinterConfigurations = Collections.EMPTY_LIST;
    @SuppressWarnings("unchecked")
	private List mPrintProtocols = Collections.EMPTY_LIST;
    @SuppressWarnings("unchecked")
	private List mPrinters = Collections.EMPTY_LIST;

    public DicomPrintRepositoryTransferObject1(){}

    @SuppressWarnings("unchecked")
	public DicomPrintRepositoryTransferObject1(DicomPrintRepository dicomPrintRepository) {
        // Copying into a new ArrayList lets the removal below act on the copy rather than on the
        // repository's own list.
        mPrinterConfigurations = new ArrayList(dicomPrintRepository.getPrinterConfigurations());
        mPrintProtocols = new ArrayList(dicomPrintRepository.getProtocols());
        mPrinters = new ArrayList(dicomPrintRepository.getPrinters());
		// the placeholder printer is not transferred
		mPrinters.remove(DicomPrintRepository.EMPTY_PRINTER);
	}

	@SuppressWarnings("unchecked")
	public DicomPrintRepository readResolve() {

		// Arguments go in the order configurations, protocols, printers.
		return DicomPrintRepository.createInstance(mPrinterConfigurations,
				mPrintProtocols, mPrinters);
		}

}
