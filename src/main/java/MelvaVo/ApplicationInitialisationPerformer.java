/*
 * Starts or re-joins a viewer session for a launch request, inside a command-processor
 * initialisation bracket that closes even on an exception. accepts() sets the proxy and then looks
 * up an open session for the same server host and user name. With no match it builds a new
 * session: site configuration, connection, user, preferences, login and viewing frame, in that
 * order. With a match it adopts that session and refreshes its session ID if needed. Both paths
 * work on the inherited session and connectionSettings fields. stop() closes the session only if
 * this instance created it, and start() exits the GUI when no sessions remain.
 */
package MelvaVo;

import UserXml.XmlUser;

import Viewer.Handler.GUIExitHandler;

import com.syrobex.lib.controlfile.ControlFile;

import java.awt.EventQueue;
import java.text.MessageFormat;
import java.util.List;

public class ApplicationInitialisationPerformer extends AbstractInitialisationPerformer {
   /**
    * Passed to showProgress when new-session creation begins.
    */
   private static final int SESSION_PROGRESS_STEP = 6;
   /**
    * Passed to showProgress before re-authentication, which then advances the progress window with
    * a single stepProgress call.
    */
   private static final int AUTH_PROGRESS_STEP = 1;

   /**
    * When null, createNewSession logs in with credentials; otherwise this user is set on the
    * session directly.
    */
   private final XmlUser xmlUser;
   /**
    * When null, site defaults are fetched for the session; otherwise this control file is applied.
    */
   private final ControlFile controlFile;
   /**
    * When true, findExistingSession returns null, so accepts always takes the new-session path.
    */
   private final boolean forceNewSession;

   /**
    * Records whether the current session was created here rather than reused; stop() relies on it.
    */
   private boolean sessionCreated;

   public ApplicationInitialisationPerformer(LaunchSettings context) {
      // No preloaded user, no control file and reuse allowed, so a new session would log in with
      // credentials and load site defaults.
      this(context, null, null, false);
   }

   public ApplicationInitialisationPerformer(LaunchSettings context, XmlUser xmlUser, ControlFile controlFile,
      boolean forceNewSession) {
      super(context);
      this.xmlUser = xmlUser;
      this.controlFile = controlFile;
      this.forceNewSession = forceNewSession;
   }

   @Override
   public boolean accepts(ProgressWindow progressWindow, ServerLocation selectedServer) {
      // The try/finally pairs startInitialization with endInitialization on every exit, including
      // the early false returns and the RuntimeException from loadDefaultPacsConfiguration.
      try {
         CommandProcessor.getInstance().startInitialization();
         configureProxy(selectedServer);
         ProtocolRepository oldSession = findExistingSession();
         if (oldSession == null) {
            return createNewSession(progressWindow, selectedServer);
         }
         return reuseSession(oldSession, progressWindow);
      } finally {
         CommandProcessor.getInstance().endInitialization();
      }
   }

   @Override
   public void start() {
      // Exits when the workflow service holds no sessions at all, for example when accepts failed
      // before any session was kept.
      if (WorkflowService.getInstance().getSessions().isEmpty()) {
         GUIExitHandler.exitNow();
      }
   }

   @Override
   public void stop() {
      // A reused session belongs to an earlier launch and is left open.
      if (sessionCreated) {
         WorkflowService.getInstance().closeSession(session);
      }
   }

   public ProtocolRepository findExistingSession() {
      if (forceNewSession) {
         return null;
      }

      // Matches on server host and user name; when several sessions match, only the first in the
      // returned list is used.
      List oldSessions = WorkflowService.getInstance().findSessions(connectionSettings.getServerHost(),
         connectionSettings.getUserName());
      Log.trace(MessageFormat.format(
         "Found {0} current IV sessions for user [{1}] on server [{2}] (null means wildcard).", oldSessions.size(),
         (connectionSettings.getUserName()),
         (connectionSettings.getServerHost())));
      return oldSessions.isEmpty() ? null : (ProtocolRepository)oldSessions.get(0);
   }

   private boolean createNewSession(ProgressWindow progressWindow, ServerLocation selectedServer) {
      Log.trace("No existing sessions we can re-use, or we want to explicitly create a new session.");
      progressWindow.showProgress(SESSION_PROGRESS_STEP);
      // Set before any step that can fail, so stop() will close this session even if a later step
      // returns false.
      sessionCreated = true;
      loadPacsConfiguration(progressWindow);

      // Without a connection the session cannot start, so an error is shown and accepts returns
      // false.
      if (session.getConnection() == null) {
         showConnectionError(
            Messages.localize("ApplicationRequestInitialisationPerformer.SessionInitializationError.Message"), progressWindow);
         return false;
      }

      session.startConnection();
      progressWindow.stepProgress(
         Messages.localize("ApplicationRequestInitialisationPerformer.LoadingUserInfo.ProgressMessage"));
      if (xmlUser == null) {
         if (!loginWithCredentials(progressWindow, selectedServer)) {
            return false;
         }
      } else {
         session.setUser(xmlUser);
      }

      progressWindow.stepProgress(
         Messages.localize("ApplicationRequestInitialisationPerformer.LoadingUserPreferences.ProgressMessage"));
      session.setRoamingProfileStore(getRoamingProfileStore());
      handleSessionInterruption(progressWindow.getComponent());
      releaseLock();

      progressWindow.stepProgress(
         Messages.localize("ApplicationRequestInitialisationPerformer.InitializingFeatures.ProgressMessage"));
      // Login is told whether the selected server's user name matches the session's.
      if (!login(
         progressWindow,
         selectedServer.matchesUsername(session.getUsername()))) {
         return false;
      }

      progressWindow.stepProgress(
         Messages.localize("ApplicationRequestInitialisationPerformer.InitializingUserInterface.ProgressMessage"));
      // The frame is built and activated before the progress window closes, and the error log is
      // offered only after that.
      createViewingFrame();
      progressWindow.dispose();
      trackSession();
      enableFrameIfNeeded();
      return true;
   }

   private boolean reuseSession(ProtocolRepository oldSession, ProgressWindow progressWindow) {
      // The adopted session is marked as not owned, so stop() will not close it.
      sessionCreated = false;
      setSession(oldSession);

      // Dummy-SID request: a locked session is refused; otherwise the session's own SID is copied
      // into the connection settings.
      if (connectionSettings.isNoSession()) {

         if (session.isLocked()) {
            Log.trace("Caller passed dummy SID, but the session is locked. Cannot re-use this session. Ignoring request.");
            return false;
         }
         Log.trace(MessageFormat
            .format(
               "Caller passed dummy SID, will re-use existing session with its current SID [{0}].", (connectionSettings.getSessionId())));
         connectionSettings.setSessionId(session.getSessionId());
      } else if (isAutoLogin() && connectionSettings.getSessionId() == null && !connectionSettings.isSkipAuthentication()) {
         Log.trace("Caller did not specify a SID.  Will try to authenticate the user with the username and password, and refresh the existing session.");
         if (!reauthenticate(progressWindow)) {
            return false;
         }
      } else if (connectionSettings.getSessionId() != null) {
         if (session.isLocked()) {
            Log.trace("Caller specified a SID, but the corresponding session is locked. Will try to authenticate the user with the username and session id and refresh the existing session.");
            if (!reauthenticate(progressWindow)) {
               return false;
            }
         } else {
            Log.trace("Caller specified a SID.  Updating existing session.");
         }
      }
      // Reached on every successful reuse path, after any SID change.
      applyLockState(false);
      progressWindow.dispose();
      trackSession();
      return true;
   }

   /**
    * Builds a connection request from the launch settings, loads the user through it and returns
    * that user's session ID value; load failures propagate as ImageLoadException.
    */
   public String requestSessionId() throws ImageLoadException {
      XmlUserLoader authenticator = new UserLoader();
      XmlUser webSession = authenticator.loadUser(createRequest(this.connectionSettings));
      return webSession.getSessionId().getValue();
   }

   private boolean reauthenticate(ProgressWindow progressWindow) {
      progressWindow.showProgress(AUTH_PROGRESS_STEP);
      progressWindow.stepProgress(Messages
            .localize("ApplicationRequestInitialisationPerformer.UpdatingSession.ProgressMessage"));
      try {
         String sid = requestSessionId();
         // The new SID is stored in connectionSettings, which later steps read.
         connectionSettings.setSessionId(sid);
         Log
            .trace(MessageFormat
               .format(
                  "Successfully authenticated the user. Will update existing session with new SID [{0}].", sid));
         return true;
      } catch (ImageLoadException ex) {
         Log.warning(MessageFormat.format("Unable to authenticate the user{0}", (ex.getError())));
         DisplayableError details = ex.getDetails();
         progressWindow.showMessage(details.getTitle(), details.getMessage());
         return false;
      }
   }

   private void loadPacsConfiguration(ProgressWindow progressWindow) {
      // The session is initialised before any configuration is applied to it.
      initialiseSession();

      progressWindow.stepProgress(
         Messages.localize("ApplicationRequestInitialisationPerformer.LoadingPacsConfiguration.ProgressMessage"));
      if (controlFile == null) {
         loadDefaultPacsConfiguration();
      } else {
         SiteDefaultsLoader.applyControlFile(session, controlFile);
      }
   }

   private void loadDefaultPacsConfiguration() {
      try {
         SiteDefaultsLoader.applyControlFile(session, SiteDefaultsLoader.loadSiteDefaults(session));
      } catch (UrlFetchException ex) {
         // The checked fetch failure is rethrown unchecked, so it leaves accepts after the finally
         // block runs.
         throw new RuntimeException("Unexpected exception", ex);
      }
   }

   private void createViewingFrame() {
      try {
         // invokeAndWait blocks until the frame exists on the event thread; any failure is only
         // logged, so createNewSession still goes on and returns true.
         EventQueue.invokeAndWait(new Runnable() {
            /**
             * @see java.lang.Runnable#run()
             */
            @Override
            public void run() {
               session.createViewingFrame();
               session.getViewingFrame().activate();
            }
         });
      } catch (Exception e) {
         Log.exception("Caught exception while creating new session viewing frame", e);
      }
   }

   private void enableFrameIfNeeded() {
      // The error log opens only when there are unacknowledged messages; invokeLater queues it
      // after the current event-thread work.
      if (!ErrorLogger.getInstance().hasUnacknowledgedMessages()) {
         return;
      }

      EventQueue.invokeLater(new Runnable() {
         /**
          * @see java.lang.Runnable#run()
          */
         @Override
         public void run() {
            session.showErrorLog(true);
         }
      });
   }

   /**
    * Copies base URL, user, domain, SID and server host from the launch settings and adds this
    * client's version.
    */
   private static ServerConnectionSettings createRequest(LaunchSettings newSessionRequest) {
      return new ServerConnectionSettings(newSessionRequest.getBaseUrl(), newSessionRequest.getUserName(),
         newSessionRequest.getDomainName(), newSessionRequest.getSessionId(), newSessionRequest.getServerHost(),
         ProtocolRepository.CLIENT_VERSION);
   }
}
