/*
 * Serializable unit of work sent to the other side of the connection and run there against a
 * callback object.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.communication;

import java.io.Serializable;

public interface Action extends Serializable {
    Serializable doIt(Object callback) throws Throwable;
}
