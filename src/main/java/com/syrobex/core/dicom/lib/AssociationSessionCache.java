package com.syrobex.core.dicom.lib;

import com.google.protobuf.Message;
import com.syrobex.common.utilities.lib.ServiceAtApplication;

import org.dcm4che2.net.Association;

/**
 * An association cache allows an application to store and retrieve session context information associated with a DICOM interaction.
 * It uses the association as an identifier associated with part or all of the session information. This allows for a convenient way to
 * cleanly clean up session info related to the internal state of the server, whether the session is closed gracefully using release or not.
 * <p>
 * The service can choose to associate different objects with different keys, so that different components of the service can use the 
 * session cache independently.
 *
 * @param <T> the type of resource used by sessions.
 */
public interface AssociationSessionCache<T extends Message> {
    /**
     * Get or add session information for an association. If the association provided doesn't exist in the cache, it creates new session
     * information and caches them. Otherwise, it returns the pre-existing session info.
     *
     * @param association the association that will be associated with the session.
     * @param sourceAe the local ae that will be part are the session information.
     * @param remoteAe the remote ae that will be part of the session information.
     * @return the session information for the given association.
     * @throws DicomException on any DICOM related error.
     */
    T getSession(Association association, ServiceAtApplication sourceAe, ServiceAtApplication remoteAe) throws DicomException;

    /**
     * Close the session related to the association and clean up associated session information. This should be invoked to
     * ensure that no resources are leaked during the course of a server, even when release is not properly called.
     * 
     * @param association the association that will be associated with the session.
     */
    void closeSession(Association association);
}
