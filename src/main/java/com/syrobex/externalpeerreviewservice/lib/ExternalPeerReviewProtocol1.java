/*
 * Eager singleton application protocol for ExternalPeerReviewService1 that reports minor version
 * "0". Its private constructor maps the assignment, quota and session-info models to their
 * transfer-object classes and registers PeerReviewException, so ExternalPeerReviewClient gets a
 * protocol already filled in.
 */
package com.syrobex.externalpeerreviewservice.lib;

import com.syrobex.datamodels.externalpeerreview.PeerReviewAssignment;
import com.syrobex.datamodels.externalpeerreview.PeerReviewQuota;
import com.syrobex.datamodels.externalpeerreview.PeerReviewSessionInfo;
import com.syrobex.datamodels.externalpeerreview.transferobject.PeerReviewAssignmentTransferObject1;
import com.syrobex.datamodels.externalpeerreview.transferobject.PeerReviewQuotaTransferObject1;
import com.syrobex.datamodels.externalpeerreview.transferobject.PeerReviewSessionInfoTransferObject1;
import com.syrobex.externalpeerreviewservice.lib.exception.PeerReviewException;
import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;

public class ExternalPeerReviewProtocol1 extends AbstractApplicationProtocol {

    private static final ExternalPeerReviewProtocol1 mInstance     = new ExternalPeerReviewProtocol1();

    private static final String                      MINOR_VERSION = "0";

    /**
     * Runs once, when mInstance is initialized at class load, so all four registrations happen
     * before getInstance can return the instance.
     */
    private ExternalPeerReviewProtocol1() {
        addTransferClass(PeerReviewAssignment.class, PeerReviewAssignmentTransferObject1.class);
        addTransferClass(PeerReviewQuota.class, PeerReviewQuotaTransferObject1.class);
        addTransferClass(PeerReviewSessionInfo.class, PeerReviewSessionInfoTransferObject1.class);
        addException(PeerReviewException.class);
    }

    @Override
    public Class getServiceApi() {
        return ExternalPeerReviewService1.class;
    }

    @Override
    public String getMinorVersion() {
        return MINOR_VERSION;
    }

    public static ExternalPeerReviewProtocol1 getInstance() {
        return mInstance;
    }
}
