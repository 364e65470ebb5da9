/*
 * Answers MatchConverterLookup queries from values fixed at construction: the current user name
 * and the study date property name. Order status codes are looked up in the HL7 order status
 * configuration on each call.
 */
package com.syrobex.rwl.todo.filtering;

import com.syrobex.datamodels.worklistcommon.util.Hl7OrderStatusConfig;
import com.syrobex.lib.guiutilities.table.filtering.MatchConverterLookup;

public class WorklistDataServiceMatchConverterLookup implements MatchConverterLookup {
    private final String mUserName;
    private final String mStudyDateSourceDatePropertyName;
    private final Hl7OrderStatusConfig mOrderStatusConfig;

    /**
     * The parameter order (date property name, status config, user name) differs from the field
     * order, so callers must pass arguments in this order.
     */
    public WorklistDataServiceMatchConverterLookup(String inStudyDateSourceDatePropertyName, Hl7OrderStatusConfig inOrderStatusConfig, String inUserName) {
        mStudyDateSourceDatePropertyName = inStudyDateSourceDatePropertyName;
        mOrderStatusConfig = inOrderStatusConfig;
        mUserName = inUserName;
    }

    @Override
    public String getUsername() {
        return mUserName;
    }

    @Override
    public String getOrderStatus(String inOrderStatus) {
        // Each call delegates to the configuration's getCode, and nothing is cached.
        return mOrderStatusConfig.getCode(inOrderStatus);
    }

    @Override
    public String getStudyDatePropertyName() {
        return mStudyDateSourceDatePropertyName;
    }
}
