package com.syrobex.lib.desktoputilities.workflow;

/**
 * An interface to allow for overriding of default button names for popups
 * Cannot be combined with a ReadyToCloseCommand in a ClosingMetadata
 */
public interface ButtonLabelOverrides
{
    /**
     * A null return keeps the label already computed, so only non-null values replace a label.
     */
    String getSaveButtonLabel();

    String getDiscardButtonLabel();

    String getCancelButtonLabel();
}
