/*
 * Runs the login prompt for a locked session and always disposes the login view's progress window
 * afterwards. Each round shows the login dialog, applies and publishes the entered connection
 * info, and tries that server. A successful try ends the prompt. If the user cancels the dialog,
 * the locked session's messages are cleared and the controller is started.
 */
package MelvaVo;

public class LoginSessionHandler {

    private final ItemAccessor lockSession;
    private final LoginView loginView;
    private final ProgressWindow lockToken;
    private final ViewerController lockManager;

    public LoginSessionHandler(ItemAccessor synchronizedSession, LoginView loginView) {
        this.lockSession = synchronizedSession;
        this.loginView = loginView;
        this.lockToken = this.loginView.getLockToken();
        this.lockManager = new ApplicationInitialisationPerformer(ViewerDocumentFactory.createDefault(), null, null, false);
    }

    public void execute() {
        try {
            promptLogin();
        } finally {
            // The progress window is disposed whether the login succeeded, was cancelled or threw.
            if (lockToken != null) {
                lockToken.dispose();
            }
        }
    }

    private void promptLogin() {
        while (true) {
            ConnectionInfo connectionInfo = DialogBase.showLoginDialog(loginView, false);
            // A null result means the dialog was dismissed; the loop ends and falls through to the
            // cleanup after it.
            if (connectionInfo == null) {
                break;
            }

            // Favorite connections turn the controller inactive, and all others turn it active.
            lockManager.setActive(!connectionInfo.isFavorite());

            Log.trace("Obtained login information from LoginFrame: " + connectionInfo.toString());
            ResultPublisher.publish(connectionInfo, lockManager.getSettings());

            if (tryLogin(connectionInfo.getLocation())) {
                return;
            }
        }
        lockSession.clearMessages();
        lockManager.start();
    }

    private boolean tryLogin(ServerLocation serverLocation) {
        // On rejection, the progress is hidden and the controller stopped, and false makes
        // promptLogin show the dialog again.
        if (!lockManager.accepts(lockToken, serverLocation)) {
            if (lockToken != null) {
                lockToken.hideProgress();
            }
            lockManager.stop();
            return false;
        }

        lockManager.setHandler(serverLocation);

        // The new login is compared with the locked session's host and username; a mismatch clears
        // the old session's messages, but the login still counts as successful.
        boolean isSessionMatched = lockManager.checkValue(lockSession.getBaseUrl().getHost(), lockSession.getUsername());
        if (!isSessionMatched) {
            Log.trace("Closing previously locked session: " + lockSession);
            lockSession.clearMessages();
        }
        return true;
    }

}
