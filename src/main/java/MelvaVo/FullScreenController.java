package MelvaVo;

/**
 * Starts another login session (the New Session action, Ctrl+Shift+N, and the login that follows Switch Users).
 */
public class FullScreenController
{
    /**
     * Shows the login on the default settings; forceNewSession asks for a session of its own rather than reusing
     * the one the server may still hold.
     */
    public static void openNewSession(boolean forceNewSession)
    {
        new LoginFlow(new ApplicationInitialisationPerformer(ViewerDocumentFactory.createDefault(), null, null,
            forceNewSession)).startLogin();
    }

    /**
     * Does exactly what openNewSession does with the same flag; nothing here changes the screen
     * mode.
     */
    public static void setFullScreen(boolean forceNewSession)
    {
        openNewSession(forceNewSession);
    }
}
