/*
 * Checked exception for CdaFragment read and write failures that keeps the underlying cause.
 */
package com.syrobex.rwl.integration.multimethodreporting.multimodal.cda;

public class CdaFragmentException extends Exception {

    public CdaFragmentException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
