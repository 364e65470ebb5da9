/*
 * Timer task that, when it fires, stops optical drive detection if the shared detect task is still
 * unfinished: it logs an error, aborts CD burning and cancels the task.
 */
package MelvaVo;

import Viewer.Util.CDBurningUtilities;

import com.syrobex.lib.logging.DebugUtilities;

import java.util.TimerTask;

public class OpticalDriveTimeoutTask extends TimerTask
{
    public final DriveWriteProbe owner;

    public OpticalDriveTimeoutTask(DriveWriteProbe owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void run()
    {
        if(!OpticalDriveDetector.getDetectTask().isDone())
        {
            DebugUtilities.printError("Optical drive detection timed-out, being cancelled.");
            CDBurningUtilities.abort();
            OpticalDriveDetector.getDetectTask().cancel();
        }
    }
}
