/*
 * Callable that asks the optical drive whether it can record, after scheduling a 60-second timeout
 * task; the Timer is cancelled in finally whether the check returns or throws, so a pending
 * timeout is discarded once call ends.
 */
package MelvaVo;

import Viewer.Util.CDBurningUtilities;

import com.syrobex.lib.logging.DebugUtilities;

import java.util.Timer;
import java.util.concurrent.Callable;

public final class DriveWriteProbe implements Callable {
  private DriveWriteProbe() {
    super();
  }

  public Boolean call()
          throws Exception {
    DebugUtilities.printTrace("Trying to detect if optical drive can write.");

    Timer timer = new Timer();
    try {
      timer.schedule(new OpticalDriveTimeoutTask(this), 60000);
      return CDBurningUtilities.getOpticalDrive().isRecorder();
    }
    finally {
      timer.cancel();
    }
  }

  // The listener argument is ignored.
  public DriveWriteProbe(WriteCheckListener listener) {
    this();
  }
}
