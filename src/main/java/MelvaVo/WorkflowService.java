package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.lib.logging.DebugManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Process-wide singleton created eagerly at class load. All session list access goes through this
 * instance's monitor.
 */
public class WorkflowService {

	private static final WorkflowService instance = new WorkflowService();
	
	public static WorkflowService getInstance() {
		return instance;
	}

	/**
	 * Guarded by this object's monitor. Readers get copies so they never iterate the live list.
	 */
	private List sessions = new ArrayList();

	/**
	 * Null when there are no sessions or after the active one is closed. Closing the active
	 * session does not promote another one.
	 */
	private ProtocolRepository activeSession = null;

	private boolean paused = false;

	private WorkflowService() {
	}

	/**
	 * The first session added becomes the active session.
	 */
	public synchronized void addSession(ProtocolRepository session) {
		// Only the first session added to an empty list becomes active. Later sessions leave the
		// active session unchanged.
		if (sessions.isEmpty()) {
			activeSession = session;
		}
		sessions.add(session);
	}

	/**
	 * Returns a clone of the sessions list.
	 */
	public synchronized List getSessions() {
		return new ArrayList(sessions);
	}

	/**
	 * Returns an iterator on a clone of the sessions list.
	 */
	public synchronized Iterator iterator() {
		// The iterator runs over a snapshot, so sessions can be added or closed while a caller
		// iterates.
		return this.getSessions().iterator();
	}

	/**
	 * Closes the session on the event dispatch thread and removes it.
	 */
	public void closeSession(final ProtocolRepository session) {
		// The close runs and waits on the event dispatch thread before the lock is taken. If the
		// monitor were held while waiting, an event dispatch thread task that calls a synchronized
		// method here would deadlock.
		try {
			EventQueueUtilities.invokeAndWaitFromAnyThread(new Runnable() {
				public void run() {
					session.close();
				}
			});
		} catch (Exception e) {
			// A failed close is only logged. The session is still removed below.
			DebugManager.getDefault().printException("Error on closing session", e);
		}

		synchronized (this) {
			if (session == activeSession)
				activeSession = null;
			sessions.remove(session);
		}
	}

	public synchronized int getSessionCount() {
		return sessions.size();
	}

	/**
	 * Returns true if the WorkFlowService has sessions.
	 * (Convenience method for "!WorkflowService.getInstance().getSessions().isEmpty()")
	 */
	public synchronized boolean hasSessions() {
		return sessions.isEmpty() == false;
	}

	public synchronized boolean isActiveSession(ProtocolRepository session) {
		return session != null && session == activeSession;
	}

	/**
	 * Returns the sessions to the given host of the given user name.
	 * 
	 * If a checked value is null, then it is not checked.
	 */
	public synchronized List findSessions(String host, String id) {
		List list = new ArrayList();
		for (ProtocolRepository session : (List<ProtocolRepository>) sessions) {
			// A null host or id matches every session. Each host comparison resolves both names,
			// which can block on name lookup.
			boolean reqHost = host == null || sameHost(session.getHostName(), host);
			boolean reqId = id == null || id.equals(session.getUsername());
			if (reqHost && reqId)
				list.add(session);
		}
		return list;
	}

	private static boolean sameHost(String host1, String host2) {
		try {
			return InetAddress.getByName(host1).equals(InetAddress.getByName(host2));
		} catch (UnknownHostException e) {
			// A name that cannot be resolved never matches, even when the strings are equal.
			return false;
		}
	}

	/**
	 * Close all sessions.
	 */
	public void closeAllSessions() {
		DebugManager.getDefault().printTrace("Closing all sessions");
		DebugDumper.dumpDiagnostics("EXIT MELVAVO");

		// Iterates a snapshot because closeSession removes entries from the live list.
		for (Iterator iter = iterator(); iter.hasNext();) {
			ProtocolRepository session = (ProtocolRepository)iter.next();
			closeSession(session);
		}
	}

	public ProtocolRepository getMostRecentSession() {
		long age = 0;
		ProtocolRepository last = null;
		for (Iterator iter = iterator(); iter.hasNext();) {
			ProtocolRepository session = (ProtocolRepository)iter.next();
			long sessionAge = session.getLastActivity();
			// The first session is always taken, and afterwards the largest getLastActivity wins.
			// With no sessions this returns null.
			if (sessionAge > age || age == 0) {
				age = sessionAge;
				last = session;
			}
		}
		return last;
	}

	/**
	 * All sessions should be resumed or paused on the event dispatching thread.
	 */
	public void resume() {
		EventQueueUtilities.ensureEventDispatcherThread();
		// The flag is set before sessions are resumed. It is not guarded by the monitor and relies
		// on event dispatch thread confinement.
		paused = false;
		for (Iterator iter = iterator(); iter.hasNext();) {
			ProtocolRepository session = (ProtocolRepository)iter.next();
			session.resume();
		}
	}

	/**
	 * All sessions should be resumed or paused on the event dispatching thread.
	 */
	public void pause() {
		EventQueueUtilities.ensureEventDispatcherThread();
		paused = true;
		for (Iterator iter = iterator(); iter.hasNext();) {
			ProtocolRepository session = (ProtocolRepository)iter.next();
			session.pause();
		}

	}

	public boolean isPaused() {
		return paused;
	}

	public Set collectSessionIds() {
		Set ids = new HashSet();
		for (Iterator iter = getSessions().iterator(); iter.hasNext();) {
			ProtocolRepository session = (ProtocolRepository)iter.next();
			ids.addAll(session.getSeriesSet().getSeries());
		}
		return ids;
	}


	/**
	 * The open sessions with the given server host and user name.
	 */
	public synchronized List findWorkflows(String hostName, String username) {
		List found = new ArrayList();
		for (Iterator it = sessions.iterator(); it.hasNext();) {
			ProtocolRepository session = (ProtocolRepository) it.next();
			if (sameHost(session.getHostName(), hostName) && username.equals(session.getUsername())) {
				found.add(session);
			}
		}
		return found;
	}
}
