/*
 * A subtype of PreferenceItemRepositoryException with a message and an optional cause, so callers
 * can catch it on its own.
 */
package com.syrobex.preferences.persistence.exception;

public class MaxAttemptsReachedException extends PreferenceItemRepositoryException {

    public MaxAttemptsReachedException(String msg) {
        super(msg);
    }

    public MaxAttemptsReachedException(String msg, Exception e) {
        super(msg, e);
    }
}
