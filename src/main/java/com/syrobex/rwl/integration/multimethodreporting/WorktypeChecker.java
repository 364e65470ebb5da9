/*
 * A contract for checking whether a given worktype name exists.
 */
package com.syrobex.rwl.integration.multimethodreporting;

public interface WorktypeChecker {

    boolean exists(String worktype);
}
