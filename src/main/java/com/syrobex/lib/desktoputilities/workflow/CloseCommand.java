/*
 * Callbacks run for the user's save, discard or cancel choice when closing.
 */
package com.syrobex.lib.desktoputilities.workflow;

public interface CloseCommand
{
    void save();
    void discard();
    void cancel();
}
