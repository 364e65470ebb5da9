/*
 * Overrides only getRootName, returning NewReport. The data provider and item ID go straight to
 * the ComdicMessageFactory constructor.
 */
package com.syrobex.rwl.integration.comdic;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;

public class ComdicNewReportMessageFactory extends ComdicMessageFactory {

    public ComdicNewReportMessageFactory(ComdicDataProvider dataProvider, UniversalWorkflowItemId uwii) {
        super(dataProvider, uwii);
    }

    @Override
    public String getRootName() {
        return "NewReport";
    }

}
