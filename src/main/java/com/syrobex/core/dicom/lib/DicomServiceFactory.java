package com.syrobex.core.dicom.lib;

import org.dcm4che2.net.AssociationListener;
import org.dcm4che2.net.service.DicomService;
import org.dcm4che2.net.service.VerificationService;

/**
 * Creates dicom services by assigning them values that are not available
 * to Guice when it creates an implentation of this interface.
 */
public interface DicomServiceFactory {

    /**
     * Constructs a dicom service for the given application title.
     * 
     * @param applicationTitles the application titles on which the dicom service will listen.
     * @param serviceConfig the configuration used to initialize the DicomService.
     * @return a newly created dicom service implementation.
     * @throws DicomException on any DICOM error.
     */
    DicomService newDicomService(DicomStructures.AeTitleProperties applicationTitles, DicomStructures.DicomServiceProperties serviceConfig) throws DicomException;

    /**
     * Constructs a dicom verification service for the given service application title.
     * @param serviceApplicationTitle the dicom verification service titled ae.
     * @return a newly created dicom verification service implementation.
     */
    VerificationService newVerificationService(DicomStructures.AeTitleProperties serviceApplicationTitle);

    /**
     * Constructs an association listener that handles the lifecycle events of an association with the dicom service.
     *
     * @param applicationTitle the application title of the associated listener.
     * @return the associated listener that gets notify by various events related to an association.
     */
    AssociationListener newAssociationListener(DicomStructures.AeTitleProperties applicationTitle);

}
