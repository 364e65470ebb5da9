/*
 * Declares one check: whether a given template service version is supported.
 */
package com.syrobex.twl.integration;

public interface TranscriptionistDataServiceContainer {
    boolean supportsTemplateServiceVersion(int version);
}
