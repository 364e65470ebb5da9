package com.syrobex.core.dicom.lib;

import org.dcm4che2.net.NetworkApplicationEntity;

/**
 * Builds the local and remote AEs of a DICOM connector controller.
 */
public interface ConnectorAeBuilder {

    /**
     * Set the relevant configuration to use to configure the local and remote
     * AEs of the configured DICOM connector controller.
     * @param properties the configuration used to initialize the local and
     * remote AEs of the configured DICOM connector controller.
     * @return the current builder.
     */
    ConnectorAeBuilder usingProperties(DicomStructures.ConnectorControllerProperties properties);

    /**
     * Creates the configured local AE.
     * @return the configured local AE.
     * @throws NullPointerException if when this method was called, the
     * ConnectorControllerProperties object had not been configured.
     */
    NetworkApplicationEntity buildLocalAe();

    /**
     * Creates the configured remote AE.
     * @return the configured remote AE.
     * @throws NullPointerException if when this method was called, the
     * ConnectorControllerProperties object had not been configured.
     */
    NetworkApplicationEntity buildRemoteAe();

}
