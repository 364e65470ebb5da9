package com.syrobex.core.utilities.lib;

/**
 * Thrown by NamedParamsStringSubstitutor when a template lacks the placeholder of an expected
 * parameter.
 */
public class InvalidTemplateException extends Exception {

    private static final long serialVersionUID = 4702265391038842615L;

    /**
     * Checked, so a missing placeholder must be handled where the template is filled.
     */
    public InvalidTemplateException(String message) {
        super(message);
    }
}
