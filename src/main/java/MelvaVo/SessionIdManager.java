/*
 * Extends SessionIdTracker with a setter for the session ID.
 */
package MelvaVo;

import com.syrobex.lib.desktoputilities.session.SessionIdTracker;

public interface SessionIdManager extends SessionIdTracker
{
	void setSessionId(String sessionId);
}
