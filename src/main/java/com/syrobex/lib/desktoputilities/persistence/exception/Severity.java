package com.syrobex.lib.desktoputilities.persistence.exception;

/**
 * The severity of the exception.
 */
public enum Severity {

    /**
     * Just a warning.
     */
    WARNING,

    /**
     * A full-fledged error.
     */
    ERROR
}
