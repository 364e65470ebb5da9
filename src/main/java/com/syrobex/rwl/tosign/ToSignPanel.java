/*
 * Hosts the embedded browser for the signing page and keeps the tab header's count of items to
 * sign up to date. The constructor wires a browser listener and a weakly registered session
 * listener, then starts a periodic count query at once. Each navigation and each session renewal
 * restarts that query, session invalidation stops it and logs the browser out, and
 * handleSessionClosed tears everything down. The count runs asynchronously, and its result goes to
 * a listener that writes it into ToSignTabHeader, using the unknown value on error.
 */
package com.syrobex.rwl.tosign;

import GuiUtilities.Event.EventQueueUtilities;
import GuiUtilities.Worker.PeriodicTask;

import com.syrobex.lib.desktoputilities.session.SessionIdListener;
import com.syrobex.lib.desktoputilities.session.SessionIdTracker;
import com.syrobex.lib.guiutilities.tab.TabHeader;
import com.syrobex.lib.guiutilities.tab.TabHeaderProvider;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.webbrowser.BrowserException;
import com.syrobex.lib.webbrowser.BrowserFactory;
import com.syrobex.lib.webbrowser.BrowserListener;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.CancellableCallable;
import com.syrobex.tools.lib.concurrent.Invoker;

import java.awt.CardLayout;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ToSignPanel {

	/**
	 * 5 * 60 * 1000 = 300000 ms, so between restarts the count is refreshed every five minutes.
	 */
	private static final int TIMER_PERIOD_MS = 5 * 60 * 1000;

	private final _ToSignTab mComponent;
	private final ToSignTabHeader mTabHeader;
	/**
	 * The one running count task, or null when stopped; restart always cancels the old one first,
	 * so no more than one exists.
	 */
	private PeriodicTask mCurrentTask;
	/**
	 * Set once in the constructor; restart does nothing while it is still null.
	 */
	private CallListener mSigningWorklistStatusListener;
	private final ToSignBrowser mToSignBrowser;
	/**
	 * Kept as a field so that the same instance can be removed and added again as the session
	 * changes.
	 */
	private final BrowserListener mBrowserListener;
	private final SessionIdTracker mSessionIdTracker;
	/**
	 * The tracker is given this listener through addWeakSessionIdListener, so this field keeps it
	 * reachable for as long as the panel exists.
	 */
	private final SessionIdListener mSessionIdListener;
	private final WorklistDataService mWorklistDataService;

	public ToSignPanel(
			URL baseUrl, SessionIdTracker sessionIdTracker,
			BrowserFactory browserFactory, WorklistDataService worklistDataService)
			throws BrowserException {
		mSessionIdTracker = sessionIdTracker;
		mWorklistDataService = worklistDataService;
		// A BrowserException from ToSignBrowser passes straight out of this constructor.
		mToSignBrowser = new ToSignBrowser(baseUrl, sessionIdTracker, browserFactory);

		mTabHeader = new ToSignTabHeader();
		mComponent = new _ToSignTab(mTabHeader);

		mBrowserListener = createBrowserListener();
		mToSignBrowser.addBrowserListener(mBrowserListener);

		mSessionIdListener = createSessionIdListener();
		sessionIdTracker.addWeakSessionIdListener(mSessionIdListener);
		// Starts the first count query at once, on the calling thread, which restart requires to
		// be the event dispatch thread.
		setSigningWorklistStatusListener(createSigningWorklistStatusListener());
	}

	public JComponent getComponent() {
		return mComponent;
	}

	/**
	 * Adds the browser as the "browser" card of the CardLayout panel; revalidate makes the layout
	 * take it in.
	 */
	public void addBrowserComponent() {
		EventQueueUtilities.ensureEventDispatcherThread();
		mComponent.add(mToSignBrowser.getComponent(), "browser");
		mComponent.revalidate();
	}

	private CallListener createSigningWorklistStatusListener() {
		return new CallAdapter<Integer>() {

			@Override
			public void handleSuccess(Integer response) {
				// The count is shown as its decimal text in the tab header.
				mTabHeader.setSigningWorklistSize(response.intValue());
			}

			@Override
			public void handleException(Exception exp) {
				DebugUtilities.printException("Web Signing worklist size query error:", exp);
				// A failed query shows "?" instead of keeping an old count.
				mTabHeader.setSigningWorklistSize(ToSignTabHeader.UNKNOWN_WORKLIST_SIZE);
			}
		};
	}

	private SessionIdListener createSessionIdListener() {
		return new SessionIdListener() {

			public void sessionIdRenewed() {
				EventQueueUtilities.ensureEventDispatcherThread();
				DebugUtilities.printTrace("Reloading ToSign URL because sessionID changed.");
				// Removing before adding leaves one registration of this listener, whether or not
				// sessionIdWillInvalidate removed it first.
				mToSignBrowser.removeBrowserListener(mBrowserListener);
				mToSignBrowser.addBrowserListener(mBrowserListener);
				// The count is restarted for the new session before the signing page is loaded
				// again.
				restartSigningWorklistSizeTask();
				mToSignBrowser.loadToSignPage();
			}

			public void sessionIdWillInvalidate() {
				EventQueueUtilities.ensureEventDispatcherThread();
				// The listener is removed first, so any navigation during logout cannot restart
				// the count task that is stopped next.
				mToSignBrowser.removeBrowserListener(mBrowserListener);
				stopSigningWorklistSizeTask();
				mToSignBrowser.logoutInteleBrowser();
			}
		};
	}

	private BrowserListener createBrowserListener() {
		return new BrowserListener() {

			public void navigatedUrl(String url) {
				// Each navigation replaces the running count task with a fresh one.
				restartSigningWorklistSizeTask();
			}

			public void documentComplete() {}

			public void quit() {}

		};
	}

	private void setSigningWorklistStatusListener(CallListener listener) {
		mSigningWorklistStatusListener = listener;
		restartSigningWorklistSizeTask();
	}

	/**
	 * Note: the object should not be used after calling this method.
	 */
	public void handleSessionClosed() {
		// Unregisters first, so that a session event cannot restart the task after it is stopped
		// and the browser is disposed.
		mSessionIdTracker.removeSessionIdListener(mSessionIdListener);
		stopSigningWorklistSizeTask();
		mToSignBrowser.dispose();
	}

	private void restartSigningWorklistSizeTask() {
		EventQueueUtilities.ensureEventDispatcherThread();
		stopSigningWorklistSizeTask();
		if (mSigningWorklistStatusListener == null) {
			return;
		}
		// The task runs the count callable through buildAsynchronousCallable with the event-thread
		// invoker and reports each result to the status listener every TIMER_PERIOD_MS.
		mCurrentTask = new PeriodicTask(
			CallableUtilities.buildAsynchronousCallable(createGetSigningCountTask(mWorklistDataService), Invoker.EVENT_THREAD_INVOKER),
			mSigningWorklistStatusListener, TIMER_PERIOD_MS);
		// Polling goes on after a failed query; each failure reaches handleException, which shows
		// "?" until a later query succeeds.
		mCurrentTask.setShouldStopOnException(false);
		mCurrentTask.start(true);
	}

	private void stopSigningWorklistSizeTask() {
		if (mCurrentTask != null) {
			mCurrentTask.cancel();
		}
		// Clearing the field lets stop, restart and close be called repeatedly without cancelling
		// the same task twice.
		mCurrentTask = null;
	}

	private static CancellableCallable createGetSigningCountTask(
			final WorklistDataService worklistDataService) {
		return new CancellableCallable() {

			public Integer call() throws ServiceException {
				// Each run asks the data service for its signing services and returns their
				// signing count.
				return worklistDataService.getSigningServices().getSigningCount();
			}

			// There is nothing to cancel here; this method does not interrupt a query already
			// running.
			public void cancel() {}
		};
	}

	/**
	 * A JPanel that also provides the tab header.
	 */
	private static class _ToSignTab extends JPanel implements TabHeaderProvider {
		private final ToSignTabHeader mTabHeader;

		/**
		 * CardLayout lets the browser added later fill the panel; until addBrowserComponent runs,
		 * the panel is empty.
		 */
		public _ToSignTab(ToSignTabHeader tabHeader) {
			mTabHeader = tabHeader;
			setName("ToSign");
			setLayout(new CardLayout());
		}

		public TabHeader getTabHeader() {
			return mTabHeader;
		}
	}
}
