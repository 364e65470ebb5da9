/*
 * Records an info event when an association is accepted and again when it closes. Each event
 * carries the association, its socket and the AE title taken from the event source. It holds no
 * per-association state, so one instance can serve any number of associations, and BaseDicomModule
 * binds it under the LoggerAssociationListener annotation.
 */
package com.syrobex.core.dicom.lib;

import com.google.inject.BindingAnnotation;
import com.google.inject.Inject;
import com.syrobex.core.eventrecording.lib.EmitterArgument;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.core.eventrecording.lib.InfrastructureDomain;
import com.syrobex.core.eventrecording.lib.PacsDomain;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.dcm4che2.net.AssociationAcceptEvent;
import org.dcm4che2.net.AssociationCloseEvent;
import org.dcm4che2.net.AssociationListener;
import org.dcm4che2.net.NetworkApplicationEntity;

/**
 * An association listener which records the accept and close events of a DICOM session.
 */
public class LoggerAssociationListenerImpl implements AssociationListener {

    private final EventRecorder mEventRecorder;
    
    @Inject
    LoggerAssociationListenerImpl(EventRecorderFactory recorderFactory) {
        // The recorder is created once, for this class.
        mEventRecorder = recorderFactory.newEventRecorder(getClass());
    }

    @Override
    public void associationAccepted(AssociationAcceptEvent event) {
        // The cast requires the event source to be a NetworkApplicationEntity; any other source
        // throws ClassCastException before anything is recorded.
        NetworkApplicationEntity ae = (NetworkApplicationEntity) event.getSource();
        mEventRecorder.info("085cbbe6-f7e9-48be-a87f-5bc6adc64cb4", "Accepted association {1} with socket {2} to AE {3}", 
                new EmitterArgument[]{mEventRecorder.newArgument(PacsDomain.association, event.getAssociation()), 
                mEventRecorder.newArgument(InfrastructureDomain.address, event.getAssociation().getSocket()),
                mEventRecorder.newArgument(PacsDomain.aeTitle, ae.getAETitle())});
    }

    @Override
    public void associationClosed(AssociationCloseEvent event) {
        // The socket is read from the association when the close event arrives, not stored from
        // the accept event.
        NetworkApplicationEntity ae = (NetworkApplicationEntity) event.getSource();
        // The argument layout matches the accept event, so the open and close records for one
        // association can be paired by association and socket.
        mEventRecorder.info("681ecad9-62a5-49cc-b736-6b0ff9728077", "Closed association {1} with socket {2} to AE {3}", 
                new EmitterArgument[]{mEventRecorder.newArgument(PacsDomain.association, event.getAssociation()), 
                mEventRecorder.newArgument(InfrastructureDomain.address, event.getAssociation().getSocket()),
                mEventRecorder.newArgument(PacsDomain.aeTitle, ae.getAETitle())});
    }

    /**
     * Bind annotation which highlights the association listener that will log association lifecycle events.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD })
    @BindingAnnotation
    public @interface LoggerAssociationListener { }
    
}
