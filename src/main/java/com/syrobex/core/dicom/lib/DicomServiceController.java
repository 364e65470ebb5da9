package com.syrobex.core.dicom.lib;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Manages the listening of a field of a {@link org.dcm4che2.net.Device} independently from whatever
 * the device is as long as everything required to connect to the device is setup. It provides
 * basic control by allowing the binding to a port and the termination of this binding.
 */
public interface DicomServiceController {

    /**
     * BindingAnnotation used to inject the Device, the field and the executor to be used
     * by the newly created {@link DicomServiceController} implementation.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD })
    @BindingAnnotation
    @interface ServiceController {}

    /**
     * Binds all connections of a device and starts listening to all incoming connections.
     * @throws DicomException on any DICOM error.
     */
    void start() throws DicomException;

    /**
     * Unbinds all connections of the associated device which terminates listening
     * for new incoming connections.
     */
    void stop();

}
