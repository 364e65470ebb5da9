/*
 * Plain stand-in for the dcm4che 2.x network layer (not served on Maven Central; a DICOM
 * server and client are not rebuilt here): the event of an association closed by an
 * application entity, its source.
 */
package org.dcm4che2.net;

import java.util.EventObject;

public class AssociationCloseEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    private final transient Association mAssociation;

    public AssociationCloseEvent(Object source, Association association) {
        super(source);
        mAssociation = association;
    }

    public Association getAssociation() {
        return mAssociation;
    }
}
