/*
 * Defines version 1 of the peer review application protocol as a singleton created when the class
 * loads. Its private constructor pairs each of four domain classes with a transfer object class.
 * The two getters report minor version "0" and name PeerReviewServices1 as the interface this
 * version serves.
 */
package com.syrobex.workflowqualityservice.lib;

import com.syrobex.datamodels.workflowquality.OrderInfo;
import com.syrobex.datamodels.workflowquality.PeerReview;
import com.syrobex.datamodels.workflowquality.PeerReviewActionTaken;
import com.syrobex.datamodels.workflowquality.PeerReviewOpinion;
import com.syrobex.datamodels.workflowquality.transferobject.OrderInfoTransferObject1;
import com.syrobex.datamodels.workflowquality.transferobject.PeerReviewActionTakenTransferObject1;
import com.syrobex.datamodels.workflowquality.transferobject.PeerReviewOpinionTransferObject1;
import com.syrobex.datamodels.workflowquality.transferobject.PeerReviewTransferObject1;
import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;

public class PeerReviewProtocol1 extends AbstractApplicationProtocol {
    private static final PeerReviewProtocol1 mInstance = new PeerReviewProtocol1();
    private static final String MINOR_VERSION = "0";

    /**
     * Private, so getInstance is the only way to reach an instance; each addTransferClass call
     * pairs a domain class with its version 1 transfer object class.
     */
    private PeerReviewProtocol1() {
        addTransferClass(PeerReview.class, PeerReviewTransferObject1.class);
        addTransferClass(PeerReviewOpinion.class, PeerReviewOpinionTransferObject1.class);
        addTransferClass(PeerReviewActionTaken.class, PeerReviewActionTakenTransferObject1.class);
        addTransferClass(OrderInfo.class, OrderInfoTransferObject1.class);
    }

    public String getMinorVersion() {
        return MINOR_VERSION;
    }

    public Class getServiceApi() {
        return PeerReviewServices1.class;
    }

    public static PeerReviewProtocol1 getInstance() {
        return mInstance;
    }
}
