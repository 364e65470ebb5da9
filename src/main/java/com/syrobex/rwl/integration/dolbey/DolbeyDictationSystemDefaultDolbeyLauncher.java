/*
 * Starts the external dictation program as a separate process for one user, with fixed switch
 * arguments. Any failure from the launcher is wrapped in
 * DolbeyDictationSystemDolbeyInitializationException, with the application path in the message.
 */
package com.syrobex.rwl.integration.dolbey;

import com.syrobex.lib.process.CommandLauncher;
import com.syrobex.rwl.integration.IntegratedDictationLauncher;

public class DolbeyDictationSystemDefaultDolbeyLauncher implements IntegratedDictationLauncher
{

    private final CommandLauncher mCommandLauncher;
    private final String mApplicationFullPath;

    public DolbeyDictationSystemDefaultDolbeyLauncher(final String applicationFullPath, final String username)
    {
        this.mApplicationFullPath = applicationFullPath;
        this.mCommandLauncher = new CommandLauncher("Dolbey", mApplicationFullPath);
        // The arguments are fixed at construction, so every launch of this instance uses the same
        // user name.
        mCommandLauncher.appendParameters("\\username:" + username, "\\fac:0", "\\backdoormodeon", "\\PACSovr");
    }

    @Override
    public void launch() throws DolbeyDictationSystemDolbeyInitializationException
    {
        try
        {
            mCommandLauncher.launch();
        }
        catch (Exception exception)
        {
            // Catching Exception turns every launcher failure into the one checked type that
            // launch declares, with the original kept as the cause.
            throw new DolbeyDictationSystemDolbeyInitializationException("Unable to launch Dolbey: " + mApplicationFullPath, exception);
        }
    }

}
