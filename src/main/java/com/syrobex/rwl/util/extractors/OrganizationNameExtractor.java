/*
 * Translates an order's organization code into a name through the map given at construction.
 */
package com.syrobex.rwl.util.extractors;

import StringUtilities.StringCheck;

import com.syrobex.datamodels.worklist.WorklistOrder;

import java.util.Map;

public class OrganizationNameExtractor implements WorklistOrderComparableExtractor {

    private final Map mOrganizationCodeMap;

    public OrganizationNameExtractor(Map organizationCodeMap) {
        mOrganizationCodeMap = organizationCodeMap;
    }

    @Override
    public String extractValue(WorklistOrder worklistOrder) {
        String organizationCode = (String)worklistOrder.getProperty(WorklistOrder.OrganizationCode);
        // An order with no code gives null, not an empty string.
        if (organizationCode == null) {
            return null;
        }
        String organizationName = (String)mOrganizationCodeMap.get(organizationCode);
        // A code that is unmapped, or mapped to a blank name, falls back to the code itself, so
        // code X with no entry yields X.
        if (StringCheck.isStringBlank(organizationName)) {
            return organizationCode;
        }
        return organizationName;
    }

}
