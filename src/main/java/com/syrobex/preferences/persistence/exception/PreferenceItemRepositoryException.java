/*
 * A checked base exception for the preference repository, so one catch clause can handle all of
 * its subclasses.
 */
package com.syrobex.preferences.persistence.exception;

public class PreferenceItemRepositoryException extends Exception {

    public PreferenceItemRepositoryException(String msg) {
        super(msg);
    }

    public PreferenceItemRepositoryException(String msg, Exception e) {
        super(msg, e);
    }
}
