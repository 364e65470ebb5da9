package com.syrobex.lib.desktoputilities.preferences;

/**
 * Creates preference metadata for preference nodes.
 */
public interface PreferenceMetadataProvider {

    /**
     * Creates preference metadata for the nodeName for globally scoped preferences.
     */
    void createGeneralPreferenceMetadata(String nodeName);


    /**
     * Creates preference metadata for the nodeName for locally scoped preferences.
     */
    void createLocalPreferenceMetadata(String nodeName);
}
