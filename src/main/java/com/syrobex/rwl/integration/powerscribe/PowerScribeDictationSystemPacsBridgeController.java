package com.syrobex.rwl.integration.powerscribe;

import java.io.IOException;

/**
 * Provides a mechanism to launch and control PowerScribe.
 */
public interface PowerScribeDictationSystemPacsBridgeController {

    /**
     * Absolute path of the PowerScribe executable.
     */
    String getApplicationPath();

    /**
     * May check more than the executable. The default implementation also needs a connector that
     * can be created.
     */
    boolean isAvailable();

    void launchPowerScribe() throws IOException;

    /**
     * May return null on failure.
     */
    byte[] encryptData(String data);
}
