/*
 * Login callback used while renewing a session. On setHandler it stores in renewedFlag[0] whether
 * the session's user and host equal the expected username and server host, then runs the base
 * behaviour. stop only logs that the login failed and the session was not renewed. The one-element
 * array lets the caller read the outcome.
 */
package MelvaVo;

import java.net.URL;

public class SessionRenewalCallback extends ApplicationInitialisationPerformer
{

    public SessionRenewalCallback(SearchCallable thread, LaunchSettings loginConfig, boolean[] renewedFlag, String username, URL serverUrl)
    {
        super(loginConfig);
        owner = thread;
        this.renewedFlag = renewedFlag;
        this.username = username;
        this.serverUrl = serverUrl;
    }

    @Override
    public void setHandler(ServerLocation bookmark)
    {
        // The flag is written before the base call runs; both comparisons are exact and
        // case-sensitive.
        renewedFlag[0] = session.getUsername().equals(username) && session.getHostName().equals(serverUrl.getHost());
        super.setHandler(bookmark);
    }

    @Override
    public void stop()
    {
        Log.trace("Login unsuccessful for user:" + username + " and URL:" + serverUrl + " session has not been renewed!");
    }

    public final SearchCallable owner;

    public final boolean renewedFlag[];

    public final String username;

    public final URL serverUrl;
}
