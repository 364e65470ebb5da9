/*
 * Starts an integrated dictation session and may fail with any exception.
 */
package com.syrobex.rwl.integration;

public interface IntegratedDictationLauncher {

    void launch() throws Exception;

}
