/*
 * Lets the host react to session close, show the template manager, and confirm closing.
 */
package com.syrobex.twl.integration;

import java.util.List;

public interface TranscriptionistWorklistFeatureAdapter {

    void handleSessionClosed();

    void showTemplateManager();

    List confirmClosing();
}
