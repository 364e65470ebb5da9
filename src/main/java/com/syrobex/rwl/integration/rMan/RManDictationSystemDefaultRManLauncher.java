/*
 * Launches the configured rMan executable through a CommandLauncher that is created once in the
 * constructor. Any launch failure is rethrown as the initialization exception, with the path in
 * the message and the original exception as its cause.
 */
package com.syrobex.rwl.integration.rMan;

import com.syrobex.lib.process.CommandLauncher;
import com.syrobex.rwl.integration.IntegratedDictationLauncher;

public class RManDictationSystemDefaultRManLauncher implements IntegratedDictationLauncher {
    private final String mApplicationFullPath;
    private final CommandLauncher mCommandLauncher;

    public RManDictationSystemDefaultRManLauncher(String applicationFullPath) {
        mApplicationFullPath = applicationFullPath;

        mCommandLauncher = new CommandLauncher("rMan", mApplicationFullPath);
    }

    public void launch() throws RManDictationSystemRManInitializationException {
        try {
            mCommandLauncher.launch();
        } catch (Exception ex) {
            throw new RManDictationSystemRManInitializationException("Unable to launch rMan: " + mApplicationFullPath,
                    ex);
        }
    }
}
