/*
 * Defines version 2 of the peer review application protocol as a singleton created when the class
 * loads, built the same way as version 1 but with more mappings. Its private constructor pairs six
 * domain classes with transfer object classes. The getters report minor version "0" and name
 * PeerReviewServices2 as the interface this version serves.
 */
package com.syrobex.workflowqualityservice.lib;

import com.syrobex.datamodels.workflowquality.CustomUserField;
import com.syrobex.datamodels.workflowquality.CustomUserFieldLabel;
import com.syrobex.datamodels.workflowquality.OrderInfo;
import com.syrobex.datamodels.workflowquality.PeerReview;
import com.syrobex.datamodels.workflowquality.PeerReviewActionTaken;
import com.syrobex.datamodels.workflowquality.PeerReviewOpinion;
import com.syrobex.datamodels.workflowquality.transferobject.CustomUserFieldLabelTransferObject1;
import com.syrobex.datamodels.workflowquality.transferobject.CustomUserFieldTransferObject2;
import com.syrobex.datamodels.workflowquality.transferobject.OrderInfoTransferObject1;
import com.syrobex.datamodels.workflowquality.transferobject.PeerReviewActionTakenTransferObject1;
import com.syrobex.datamodels.workflowquality.transferobject.PeerReviewOpinionTransferObject1;
import com.syrobex.datamodels.workflowquality.transferobject.PeerReviewTransferObject2;
import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;

public class PeerReviewProtocol2 extends AbstractApplicationProtocol {
    private static final PeerReviewProtocol2 mInstance = new PeerReviewProtocol2();
    private static final String MINOR_VERSION = "0";

    /**
     * Differs from version 1 in two ways: PeerReview maps to the version 2 transfer object, and
     * the two custom user field classes are added. Opinions, actions taken and order info still
     * use the version 1 transfer objects.
     */
    private PeerReviewProtocol2() {
        addTransferClass(PeerReview.class, PeerReviewTransferObject2.class);
        addTransferClass(PeerReviewOpinion.class, PeerReviewOpinionTransferObject1.class);
        addTransferClass(PeerReviewActionTaken.class, PeerReviewActionTakenTransferObject1.class);
        addTransferClass(OrderInfo.class, OrderInfoTransferObject1.class);
        addTransferClass(CustomUserField.class, CustomUserFieldTransferObject2.class);
        addTransferClass(CustomUserFieldLabel.class, CustomUserFieldLabelTransferObject1.class);
    }

    public String getMinorVersion() {
        return MINOR_VERSION;
    }

    public Class getServiceApi() {
        // PeerReviewServices2 extends PeerReviewServices1, so this version's interface also
        // carries the version 1 calls.
        return PeerReviewServices2.class;
    }

    public static PeerReviewProtocol2 getInstance() {
        return mInstance;
    }
}
