/*
 * Builds the web-based "To Sign" tab and adapts the worklist data service's signing services for
 * the base module. The constructor only stores the URL, session tracker and data service. The
 * panel is created later in createTabComponent, which must run on the event dispatch thread, and
 * the browser component is attached only the first time the tab is selected. Session close is
 * passed to the panel when one exists, and this module never offers anything for the
 * session-closing confirmation.
 */
package com.syrobex.rwl.tosign;

import GuiUtilities.Event.EventQueueUtilities;

import com.google.common.collect.Lists;
import com.syrobex.lib.desktoputilities.session.SessionIdTracker;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.webbrowser.BrowserFactory;
import com.syrobex.lib.webbrowser.NullBrowserFactory;
import com.syrobex.lib.webbrowser.ie.IeBrowserFactory;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.feature.TabbedPaneManager;
import com.syrobex.rwl.util.ui.GuiCache;
import com.syrobex.tools.lib.PlatformUtilities;
import com.syrobex.worklistservice.lib.SigningServices1;

import java.awt.Component;
import java.net.URL;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ToSignModuleWebBased extends AbstractToSignModule {

	/**
	 * Null until createTabComponent builds the panel, and stays null if building it throws, which
	 * is why handleSessionClosed checks it.
	 */
	private ToSignPanel mToSignPanel;

	private final URL mBaseUrl;
	private final SessionIdTracker mSessionIdTracker;
	private final WorklistDataService mWorklistDataService;

	public ToSignModuleWebBased(
			URL baseUrl, SessionIdTracker sessionIdTracker, WorklistDataService worklistDataService) {
		// The wrapper asks the data service for its signing services on every call, so their
		// availability at construction time does not matter.
		super(createSigningServicesWrapper(worklistDataService));
		mWorklistDataService = worklistDataService;
		mBaseUrl = baseUrl;
		mSessionIdTracker = sessionIdTracker;
	}

	@Override
	public void handleSessionClosed() {
		if (mToSignPanel != null) {
			mToSignPanel.handleSessionClosed();
		}
	}

	@Override
	public List confirmSessionClosing() {
		// Returns a new empty list on every call, so this module adds no item to the
		// session-closing confirmation.
		return Lists.newArrayList();
	}

	@Override
	public void createTabComponent(TabbedPaneManager tabbedPaneManager) {
		addToSignTab(tabbedPaneManager, mBaseUrl, mSessionIdTracker, mWorklistDataService);
	}

	@Override
	public Component getTabComponent() {
		// Valid only once addToSignTab has assigned mToSignPanel; addToSignTab calls this right
		// after that assignment.
		return mToSignPanel.getComponent();
	}

	private void addToSignTab(
			TabbedPaneManager tabManager,
			final URL baseUrl,
			final SessionIdTracker sessionIdTracker,
			final WorklistDataService worklistDataService) {
		// The panel, listener and tab are Swing objects, so this must run on the event dispatch
		// thread.
		EventQueueUtilities.ensureEventDispatcherThread();
		try {
			mToSignPanel = new ToSignPanel(baseUrl, sessionIdTracker, getBrowserFactory(), worklistDataService);
			// The listener is registered before appendTab, so it already sees any selection change
			// fired while the tab is being appended.
			tabManager.addChangeListener(createTabListener(tabManager, mToSignPanel));
			tabManager.appendTab("To Sign", GuiCache.loadImage("contract.png"), getTabComponent(), null);
			DebugUtilities.printTrace("Web based ToSign tab added successfully.");
		} catch (Exception e) {
			DebugUtilities.printException("Failed to create Web based ToSign tab", e);
		}
	}

	/**
	 * One-shot listener: it ignores changes until the panel's component is the selected one, and
	 * then it adds the browser. As a result the browser is created only when the user first opens
	 * the tab.
	 */
	private static ChangeListener createTabListener(
			final TabbedPaneManager tabManager, final ToSignPanel toSignPanel) {
		return new ChangeListener() {

			public void stateChanged(ChangeEvent e) {
				if (tabManager.getSelectedComponent() != toSignPanel.getComponent()) {
					return;
				}
				// It unregisters itself before adding the browser, so selecting the tab again
				// later does not add the browser a second time.
				tabManager.removeChangeListener(this);
				toSignPanel.addBrowserComponent();
			}
		};
	}

	private static BrowserFactory getBrowserFactory() {
		// Only Windows gets IeBrowserFactory; every other platform uses NullBrowserFactory.
		return PlatformUtilities.isWindows()
			? IeBrowserFactory.getInstance() : NullBrowserFactory.getInstance();
	}

	private static SigningServices createSigningServicesWrapper(
			final WorklistDataService worklistDataService) {
		return new SigningServices() {

			// A missing signing service reports false instead of failing, while a ServiceException
			// from the service passes to the caller.
			public boolean isSigningAvailable() throws ServiceException {
				SigningServices1 signingServices = worklistDataService.getSigningServices();
				if (signingServices == null) {
					return false;
				}
				return signingServices.isSigningAvailable();
			}
		};
	}
}
