/*
 * Declares a file-backed SimpleDicomStore contract with two Guice binding qualifiers and a factory
 * for temporary and final files.
 */
package com.syrobex.core.dicom.lib;

import com.google.inject.BindingAnnotation;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public interface SimpleDicomFileStore extends SimpleDicomStore {

    /**
     * Guice reads binding qualifiers reflectively, so runtime retention is required; the targets
     * allow marking fields, parameters or provider methods.
     */
    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    @BindingAnnotation
    @interface BufferSize {
    }

    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    @BindingAnnotation
    @interface ResponseExecutor {
    }

    /**
     * Temporary files take only a name prefix, while final files are keyed by scpId and
     * sopInstanceUid.
     */
    interface FileFactory {
        File newTempFile(String prefix) throws IOException;
        File newFinalFile(String scpId, String sopInstanceUid) throws IOException;
    }
}
