/*
 * Supplies the save button label; a null result leaves the save button out.
 */
package com.syrobex.lib.desktoputilities.workflow;

import java.util.List;

public interface ClosingConfirmationSaveLabelProvider
{
    String getSaveButtonLabel(List closingMetadata, boolean isMultipleData);
}
