/*
 * ServiceException subclass with message and message-plus-cause constructors;
 * ExternalPeerReviewProtocol1 registers it through addException.
 */
package com.syrobex.externalpeerreviewservice.lib.exception;

import com.syrobex.lib.serialization.exception.ServiceException;

public class PeerReviewException extends ServiceException {

    public PeerReviewException(String reason) {
        super(reason);
    }

    public PeerReviewException(String reason, Exception cause) {
        super(reason, cause);
    }
}
