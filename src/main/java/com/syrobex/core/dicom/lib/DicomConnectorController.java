package com.syrobex.core.dicom.lib;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.Executor;

import org.dcm4che2.net.Association;

/**
 * Opens and closes associations from a local AE to a remote AE, as a DICOM connector built by
 * a {@link ConnectorAeBuilder}.
 */
public interface DicomConnectorController {

    /**
     * BindingAnnotation used to inject the local AE that initiates the associations.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD })
    @BindingAnnotation
    @interface Local {}

    /**
     * BindingAnnotation used to inject the remote AE that accepts the associations.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD })
    @BindingAnnotation
    @interface Remote {}

    /**
     * Opens an association with the remote AE.
     * @param executor the executor on which the association runs.
     * @return the open association.
     * @throws DicomException when the association cannot be opened.
     */
    Association open(Executor executor) throws DicomException;

    /**
     * Releases an association opened by this controller.
     * @param association the association to release.
     */
    void close(Association association);

}
