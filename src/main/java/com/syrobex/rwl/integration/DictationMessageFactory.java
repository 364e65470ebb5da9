/*
 * Produces the raw bytes of a dictation message, which may fail with any exception.
 */
package com.syrobex.rwl.integration;

public interface DictationMessageFactory {
    byte[] createMessage() throws Exception;
}
