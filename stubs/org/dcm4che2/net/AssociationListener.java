/*
 * Plain stand-in for the dcm4che 2.x network layer (not served on Maven Central; a DICOM
 * server and client are not rebuilt here): told when an association is accepted or closed.
 */
package org.dcm4che2.net;

public interface AssociationListener {

    void associationAccepted(AssociationAcceptEvent event);

    void associationClosed(AssociationCloseEvent event);
}
