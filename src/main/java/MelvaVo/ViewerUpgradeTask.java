package MelvaVo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Upgrade task of the viewer itself: starts the downloaded upgrade script with the downloaded
 * installers as its arguments (or the first installer alone when there is no script). The started
 * process goes on using the downloaded files, so once it runs the task reports that they must stay.
 */
public class ViewerUpgradeTask implements UpgradeTask
{
    /**
     * This is set only after a process has started, so a failed or skipped launch leaves the task
     * available.
     */
    private boolean launched = false;

    @Override
    public boolean isAvailable()
    {
        return !launched;
    }

    @Override
    public String getName()
    {
        return "Viewer upgrade: ";
    }

    @Override
    public String getDescription()
    {
        return "UpgradeScript";
    }

    @Override
    public void export(File script, List paths) throws UpgradeException
    {
        List command = new ArrayList();
        // With a script, every installer follows it as an argument. Without one, only the first
        // installer is started.
        if (script != null)
        {
            command.add(script.getAbsolutePath());
        }
        for (Iterator it = paths.iterator(); it.hasNext();)
        {
            command.add(((File) it.next()).getAbsolutePath());
            if (script == null)
            {
                break;
            }
        }
        // A null script with no paths builds no command; nothing is started and the task stays
        // available.
        if (command.isEmpty())
        {
            return;
        }
        try
        {
            Log.trace(getName() + "starting " + command);
            new ProcessBuilder(command).start();
            // This is reached only when start returned without an IOException.
            launched = true;
        }
        catch (IOException e)
        {
            // The IOException is kept as the cause.
            throw new UpgradeException("Unable to start the upgrade: " + e.getMessage(), e);
        }
    }
}
