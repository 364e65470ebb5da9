/*
 * A session id manager that does nothing: listeners are ignored, setSessionId is discarded and
 * getSessionId always returns null.
 */
package MelvaVo;

import com.syrobex.lib.desktoputilities.session.SessionIdListener;

public class NoOpSessionIdManager implements SessionIdManager
{
    @Override
    public void addWeakSessionIdListener(SessionIdListener listener)
    {
    }

    @Override
    public void removeSessionIdListener(SessionIdListener listener)
    {
    }

    @Override
    public String getSessionId()
    {
        // Callers must handle a null session id, because no id is ever stored.
        return null;
    }

    @Override
    public void setSessionId(String sessionId)
    {
    }
}
