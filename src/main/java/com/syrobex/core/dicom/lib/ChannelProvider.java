package com.syrobex.core.dicom.lib;

import com.google.inject.BindingAnnotation;

import io.netty.channel.ChannelFuture;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.net.Association;
import org.dcm4che2.net.DicomServiceException;

/**
 * Provides a channel after creating an association between the caller and
 * storage service.
 */
public interface ChannelProvider {

    /**
     * Bind annotation which highlights that the channel provider will provide an
     * association with the storage service of the application.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD })
    @BindingAnnotation
    @interface StorageService {}

    /**
     * Returns (after creating if necessary) a channel through which C-Store
     * requests can be made on the given association.
     * @param association the association the channel is associated with.
     * @return a channel on which C-Store requests can be made.
     * @throws DicomServiceException on any DICOM error.
     */
    ChannelFuture getChannel(Association association, DicomObject source) throws DicomServiceException;

    /**
     * Releases whatever the provider holds for its channels. Callers should invoke it once the
     * provider is no longer needed.
     */
    void close();

}
