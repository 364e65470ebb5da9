/*
 * Flushes a profile's preferences once, a fixed delay after scheduleFlush is first called. A
 * preferences store failure asks the profile to reschedule. A backing store failure caused by a
 * profile modification is only traced; other backing store failures are logged as exceptions.
 */
package MelvaVo;

import com.syrobex.roamingprofiles.ProfileModificationException;

import java.util.Timer;
import java.util.TimerTask;
import java.util.prefs.BackingStoreException;

/**
 * Flushes a profile once, after a delay.
 */
public final class ProfileFlushTask extends TimerTask {

    /**
     * Delay before the flush, in ms.
     */
    public static final int FLUSH_DELAY_MS = 30000;

    /**
     * One static Timer is shared by all instances, so their flushes run one after another on its
     * single thread.
     */
    private static final Timer TIMER = new Timer();
    private final ProfileUpdater profile;
    private boolean scheduled = false;

    public ProfileFlushTask(ProfileUpdater profile) {
        this.profile = profile;
    }

    /**
     * A TimerTask can be scheduled only once, so later calls return instead of scheduling it
     * again.
     */
    public synchronized void scheduleFlush() {
        if (scheduled) {
            return;
        }
        scheduled = true;
        TIMER.schedule(this, FLUSH_DELAY_MS);
    }

    @Override
    public void run() {
        try {
            profile.flush();
        }
        catch (PreferencesStoreException e) {
            Log.trace("Couldn't automatically flush. Will try to reschedule another flush later.");
            // Recovery is left to the profile; this task is not scheduled again.
            profile.reschedule();
        }
        catch (BackingStoreException e) {
            // Profile modification errors are only traced, not reported as exceptions.
            Throwable cause = e.getCause();
            if (cause instanceof ProfileModificationException) {
                Log.trace(profile.getProfileName() + ":" + cause.getMessage());
            }
            else {
                Log.exception("ProfileFlusher: Could not flush profile \"" + profile.getProfileName()
                        + "\" because an exception occurred. Remote preferences have not been saved.", e);
            }
        }
    }
}
