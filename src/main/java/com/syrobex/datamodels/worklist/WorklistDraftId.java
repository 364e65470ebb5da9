package com.syrobex.datamodels.worklist;

/**
 * A draft ID declares the means to uniquely identify the draft file in question.
 * Call the appropriate class constructor for your system to obtain one.
 */
public interface WorklistDraftId {
}
