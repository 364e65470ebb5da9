package com.syrobex.rwl.integration.multimethodreporting;

/**
 * Briefly represent an operation to be operated after the draft is sent to be saved.
 */
public enum MultiMethodConfirmation$SaveCommand
{
    /**
     * Each constant names the step to perform once the draft save has completed.
     */
    SIGN_REPORT, SEND_TO_TRANSCRIPTIONIST;
}
