/*
 * Comdic message factory whose messages use ContextChange as the XML root; all content comes from
 * the inherited message building.
 */
package com.syrobex.rwl.integration.comdic;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;

public class ComdicContextChangeMessageFactory extends ComdicMessageFactory {
    public ComdicContextChangeMessageFactory(ComdicDataProvider dataProvider, UniversalWorkflowItemId uwi) {
        super(dataProvider, uwi);
    }

    @Override
    public String getRootName() {
        return "ContextChange";
    }
}
