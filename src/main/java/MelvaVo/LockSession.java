/*
 * Contract for a session tied to a URL, user and token, with timeout and expiry checks, release,
 * refresh and a list of locks.
 */
package MelvaVo;

import java.net.URL;
import java.util.List;

public interface LockSession
{


    public URL getUrl();

    public String getUser();

    public String getToken();

    public void setToken(String s);

    public int getTimeout();

    public boolean isExpired();

    public String getHost();

    public String getPath();

    public String getDomain();

    public String getScheme();


    void release();

    void refresh();


    List getLocks();
}
