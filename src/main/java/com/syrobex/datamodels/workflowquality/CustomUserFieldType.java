/*
 * Lists four kinds of custom field, each with a fixed integer code from 1 to 4, and get maps a
 * code back to its constant.
 */
package com.syrobex.datamodels.workflowquality;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum CustomUserFieldType
{
    PEER_REVIEW_OPINION(1), PEER_REVIEW_ACTION(2), TECHNICAL_QC_ISSUE(3), TECHNICAL_QC_ACTION(4);

    /**
     * The static block fills this once from every constant, keyed by the boxed code; get(3)
     * returns TECHNICAL_QC_ISSUE, and an unknown code such as 5 returns null.
     */
    private static final Map lookup = new HashMap();
    static
    {
        for (CustomUserFieldType field : EnumSet.allOf(CustomUserFieldType.class))
        {
            lookup.put(field.getCode(), field);
        }
    }

    private int mCode;

    CustomUserFieldType(int code)
    {
        mCode = code;
    }

    public int getCode()
    {
        return mCode;
    }

    public static CustomUserFieldType get(int code)
    {
        return (CustomUserFieldType)lookup.get(code);
    }
}
