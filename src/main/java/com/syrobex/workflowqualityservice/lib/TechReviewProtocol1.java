/*
 * Defines version 1 of the tech review application protocol as a singleton created when the class
 * loads. Its private constructor pairs each of four domain classes with a transfer object class.
 * The two getters report minor version "0" and name TechReviewServices1 as the interface this
 * version serves.
 */
package com.syrobex.workflowqualityservice.lib;

import com.syrobex.datamodels.workflowquality.OrderInfo;
import com.syrobex.datamodels.workflowquality.TechReview;
import com.syrobex.datamodels.workflowquality.TechReviewActionTaken;
import com.syrobex.datamodels.workflowquality.TechReviewQualityIssue;
import com.syrobex.datamodels.workflowquality.transferobject.OrderInfoTransferObject1;
import com.syrobex.datamodels.workflowquality.transferobject.TechReviewActionTakenTransferObject1;
import com.syrobex.datamodels.workflowquality.transferobject.TechReviewQualityIssueTransferObject1;
import com.syrobex.datamodels.workflowquality.transferobject.TechReviewTransferObject1;
import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;

public class TechReviewProtocol1 extends AbstractApplicationProtocol {
    private static final TechReviewProtocol1 mInstance = new TechReviewProtocol1();
    private static final String MINOR_VERSION = "0";

    /**
     * Private, so getInstance is the only way to reach an instance; each addTransferClass call
     * pairs a domain class with its version 1 transfer object class.
     */
    private TechReviewProtocol1() {
        addTransferClass(TechReview.class, TechReviewTransferObject1.class);
        addTransferClass(TechReviewQualityIssue.class, TechReviewQualityIssueTransferObject1.class);
        addTransferClass(TechReviewActionTaken.class, TechReviewActionTakenTransferObject1.class);
        addTransferClass(OrderInfo.class, OrderInfoTransferObject1.class);
    }

    public String getMinorVersion() {
        return MINOR_VERSION;
    }

    public Class getServiceApi() {
        return TechReviewServices1.class;
    }

    public static TechReviewProtocol1 getInstance() {
        return mInstance;
    }
}
