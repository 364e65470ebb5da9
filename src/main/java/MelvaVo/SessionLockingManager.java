/*
 * Locks and unlocks a user session. A lifecycle listener, which is a SessionActivityMonitor when
 * the session has a timeout, is started at construction, stopped while locked and restarted on
 * unlock. Locking marks the session locked, closes external views, releases the server session in
 * the background and shows a lock window whose login handler runs on its own thread. reset undoes
 * the lock and close stops monitoring. The locked and lockEnabled flags are volatile, so updates
 * are seen across the threads involved.
 */
package MelvaVo;

import com.syrobex.tools.lib.concurrent.CallableUtilities;

import java.io.IOException;

public class SessionLockingManager
    implements ViewerStateHandler
{
    public SessionLockingManager(ItemAccessor sessionStore, Serializer sessionDestroyer, SessionWindowVisibilityManager modelFactory, boolean disposeOnExit)
    {
        session = sessionStore;
        sessionCloser = sessionDestroyer;
        lockHandler = modelFactory;
        lockingStrategy = createSessionCloser(disposeOnExit);
        lockingStrategy.start();
    }

    @Override
    public void setBusy(boolean disposeOnExit)
    {
        // Locking an already locked session is ignored, as is locking while it is disabled.
        if(isBusy() || !lockEnabled)
            return;
        Log.trace("====[ Locking MelvaVo Session ]====");
        Log.trace((new StringBuilder()).append("SessionLockingManager: Locking session: ").append(session).toString());
        // Set before the slower steps, so a second setBusy arriving in the meantime returns early.
        locked = true;
        lockingStrategy.stop();
        if(session.isExternal())
            session.closeAllViews();
        releaseServerSession();
        // External sessions get a timeout window; all others get a locked-session window that
        // carries disposeOnExit.
        final LoginView window = createUnlockHandler(disposeOnExit);
        lockHandler.setLockWindow(window);
        launchLoginPrompt(window);
    }

    private void launchLoginPrompt(final LoginView view)
    {
        // The login handler runs on a new thread, so setBusy returns without waiting for it.
        Thread logonThread = new Thread(new Runnable() {

            @Override
            public void run()
            {
                (new LoginSessionHandler(session, view)).execute();
            }


        });
        logonThread.start();
    }

    @Override
    public void reset()
    {
        // Unlocking a session that is not locked does nothing.
        if(!isBusy())
        {
            return;
        } else
        {
            Log.trace("====[ Unlocking MelvaVo Session ]====");
            Log.trace((new StringBuilder()).append("SessionLockingManager: Unlocking session: ").append(session).toString());
            locked = false;
            // Turns preference saving back on, undoing the change made in releaseServerSession.
            session.setPreferencesPersistent(true);
            lockHandler.clearLockWindow();
            // Monitoring restarts only after the lock window has been cleared.
            lockingStrategy.start();
            return;
        }
    }

    @Override
    public boolean isBusy()
    {
        return locked;
    }

    @Override
    public void close()
    {
        // Monitoring stops whether or not the session is locked.
        lockingStrategy.stop();
        // A session closed while locked (Log Out or Exit from another session) takes its lock window along.
        if(isBusy())
        {
            locked = false;
            lockHandler.clearLockWindow();
        }
    }

    @Override
    public void setLockEnabled(boolean enabled)
    {
        // Only later setBusy calls are affected; an existing lock stays in place.
        lockEnabled = enabled;
    }

    private LifecycleListener createSessionCloser(boolean disposeOnExit)
    {
        // Without a session timeout, a no-op listener is used, so start and stop do nothing.
        if(session.getTimeout() <= 0)
            return new NoOpLifecycleListener();
        else
            return new SessionActivityMonitor(session, this, sessionCloser, disposeOnExit);
    }

    private LoginView createUnlockHandler(boolean disposeOnExit)
    {
        if(session.isExternal())
            return new SessionTimeoutWindow(session);
        else
            return new LockedSessionWindow(session, disposeOnExit);
    }

    private void releaseServerSession()
    {
        // Connection parameters are captured and the preferences saved (then kept until the unlock)
        // before the identity is cleared. The release then runs on a shared executor, and IO errors
        // are only logged.
        final ServerConnectionSettings connectParams = DisplayModelFactory.createDisplayModel(session);
        session.setPreferencesPersistent(false);
        session.setSessionId(null);
        java.util.concurrent.Executor executor = CallableUtilities.getUnderlyingThreadCache();
        executor.execute(new Runnable() {

            @Override
            public void run()
            {
                try
                {
                    sessionCloser.readFrom(connectParams);
                }
                catch(IOException ex)
                {
                    Log.exception((new StringBuilder()).append("Error while killing server session: ").append(session).toString(), ex);
                }
            }

        });
    }

    public static ItemAccessor getSession(SessionLockingManager manager)
    {
        return manager.session;
    }

    public static Serializer getSessionCloser(SessionLockingManager manager)
    {
        return manager.sessionCloser;
    }

    private static final String LOG_PREFIX = "SessionLockingManager: ";
    private final ItemAccessor session;
    private final Serializer sessionCloser;
    private final SessionWindowVisibilityManager lockHandler;
    private final LifecycleListener lockingStrategy;
    private volatile boolean locked;
    private volatile boolean lockEnabled = true;


}
