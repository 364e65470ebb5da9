/*
 * Controls the dictation client through the path of its executable and a COM connector.
 * Availability needs both a connector that can be created and an existing executable file.
 * Launching runs the executable through the command launcher, and encryption goes through the
 * connector.
 */
package com.syrobex.rwl.integration.powerscribe;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.process.CommandLauncher;
import com.syrobex.rwl.integration.powerscribe.ezjcom.Connector;

import java.io.File;
import java.io.IOException;

public class PowerScribeDictationSystemDefaultPacsBridgeController implements PowerScribeDictationSystemPacsBridgeController {

    private final File mApplicationFullPath;

    public PowerScribeDictationSystemDefaultPacsBridgeController(File applicationFullPath) {

        mApplicationFullPath = applicationFullPath;
    }

    @Override
    public String getApplicationPath() {

        return mApplicationFullPath.getAbsolutePath();
    }

    @Override
    public boolean isAvailable() {

        // A new connector is created for each check; if creating one fails, the failure is logged
        // and the client counts as unavailable without the file being checked.
        if(getComController() == null) {
            return false;
        }
        return mApplicationFullPath.exists();
    }

    @Override
    public void launchPowerScribe() throws IOException {
        
        String absolutePath = mApplicationFullPath.getAbsolutePath();
        new CommandLauncher("PowerScribe", absolutePath).launch();
    }

    @Override
    public byte[] encryptData(String data) {

        try {
            Connector comController = getComController();
            if (comController == null) {
                return null;
            }
            // Any Throwable, including errors from the COM layer, is logged and turned into null,
            // so callers get null both when there is no connector and when encryption fails.
            return comController.get_Connector().EncryptData(data, "SyrobexEncryption");
        } catch (Throwable ex) {
            DebugManager.getDefault().printException("Failed to encrypt data", ex);
            return null;
        }
    }

    private Connector getComController() {

        try {
            return new Connector();
        } catch (Throwable ex) {
            DebugManager.getDefault().printException("Cannot instantiate PACSBridge PowerScribe connector.", ex);
            return null;
        }
    }
}
