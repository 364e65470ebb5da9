/*
 * Defines version 2 of the tech review application protocol as a singleton created when the class
 * loads, built the same way as version 1 but with more mappings. Its private constructor pairs six
 * domain classes with transfer object classes. The getters report minor version "0" and name
 * TechReviewServices2 as the interface this version serves.
 */
package com.syrobex.workflowqualityservice.lib;

import com.syrobex.datamodels.workflowquality.CustomUserField;
import com.syrobex.datamodels.workflowquality.CustomUserFieldLabel;
import com.syrobex.datamodels.workflowquality.OrderInfo;
import com.syrobex.datamodels.workflowquality.TechReview;
import com.syrobex.datamodels.workflowquality.TechReviewActionTaken;
import com.syrobex.datamodels.workflowquality.TechReviewQualityIssue;
import com.syrobex.datamodels.workflowquality.transferobject.CustomUserFieldLabelTransferObject1;
import com.syrobex.datamodels.workflowquality.transferobject.CustomUserFieldTransferObject2;
import com.syrobex.datamodels.workflowquality.transferobject.OrderInfoTransferObject1;
import com.syrobex.datamodels.workflowquality.transferobject.TechReviewActionTakenTransferObject1;
import com.syrobex.datamodels.workflowquality.transferobject.TechReviewQualityIssueTransferObject1;
import com.syrobex.datamodels.workflowquality.transferobject.TechReviewTransferObject2;
import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;

public class TechReviewProtocol2 extends AbstractApplicationProtocol {
    private static final TechReviewProtocol2 mInstance = new TechReviewProtocol2();
    private static final String MINOR_VERSION = "0";

    /**
     * Differs from version 1 in two ways: TechReview maps to the version 2 transfer object, and
     * the two custom user field classes are added. Quality issues, actions taken and order info
     * still use the version 1 transfer objects.
     */
    private TechReviewProtocol2() {
        addTransferClass(TechReview.class, TechReviewTransferObject2.class);
        addTransferClass(TechReviewQualityIssue.class, TechReviewQualityIssueTransferObject1.class);
        addTransferClass(TechReviewActionTaken.class, TechReviewActionTakenTransferObject1.class);
        addTransferClass(OrderInfo.class, OrderInfoTransferObject1.class);
        addTransferClass(CustomUserField.class, CustomUserFieldTransferObject2.class);
        addTransferClass(CustomUserFieldLabel.class, CustomUserFieldLabelTransferObject1.class);
    }

    public String getMinorVersion() {
        return MINOR_VERSION;
    }

    public Class getServiceApi() {
        // TechReviewServices2 extends TechReviewServices1, so this version's interface also
        // carries the version 1 calls.
        return TechReviewServices2.class;
    }

    public static TechReviewProtocol2 getInstance() {
        return mInstance;
    }
}
