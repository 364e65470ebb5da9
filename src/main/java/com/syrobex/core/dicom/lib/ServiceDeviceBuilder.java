package com.syrobex.core.dicom.lib;

import org.dcm4che2.net.Device;

/**
 * Builds a Device based on a DICOM storage node configuration.
 */
public interface ServiceDeviceBuilder {

    /**
     * Configures the builder with the given properties.
     * @param properties the properties containing device configuration data.
     * @return a ServiceDeviceBuilder configured with the given properties.
     */
    ServiceDeviceBuilder usingProperties(DicomStructures.ServiceControllerProperties properties);

    /**
     * Supplies the factory used to create the device's DICOM services. It returns the builder for
     * chaining.
     */
    ServiceDeviceBuilder withFactory(DicomServiceFactory serviceFactory);

    /**
     * Builds the device from the configured properties and factory, and throws a DicomException
     * when that fails.
     */
    Device build() throws DicomException;

}
