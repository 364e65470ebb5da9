/*
 * Builds the dialog message text from the list of closable metadata entries.
 */
package com.syrobex.lib.desktoputilities.workflow;

import java.util.List;

public interface ClosingConfirmationReasonProvider
{
    String buildReasonMessageBlock(List closingMetadata);
}
