/*
 * Adds no methods; exposes exactly the WorkflowServices2 contract.
 */
package com.syrobex.worklistservice.lib;

public interface WorkflowServices3 extends WorkflowServices2 {

}
