/*
 * Base for commands that carry their own button labels, so one object can serve as both the
 * CloseCommand and its overrides.
 */
package com.syrobex.lib.desktoputilities.workflow;

public abstract class RenamedButtonCloseCommand extends DefaultButtonCloseCommand implements CloseCommand
{
    public RenamedButtonCloseCommand(String saveButtonLabel, String discardButtonLabel, String cancelButtonLabel)
    {
        super(saveButtonLabel, discardButtonLabel, cancelButtonLabel);
    }
}
