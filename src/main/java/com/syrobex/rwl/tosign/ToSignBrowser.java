/*
 * Embeds a browser from the given BrowserFactory in a Swing panel and points it at the
 * sign-reports page under the base URL. That URL carries the current session id, a theme chosen
 * from the Metal look and feel, and embedding flags, and the constructor loads it at once.
 * Disposal first navigates to the logout page and then disposes the browser. Errors from
 * navigating and refreshing are logged, not thrown.
 */
package com.syrobex.rwl.tosign;

import GuiUtilities.Event.EventQueueUtilities;
import GuiUtilities.LookAndFeel.Theme.ColoredMetalTheme;

import HttpUtilities.UriBuilder;

import com.syrobex.datamodels.user.SessionIdProvider;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.webbrowser.Browser;
import com.syrobex.lib.webbrowser.BrowserException;
import com.syrobex.lib.webbrowser.BrowserFactory;
import com.syrobex.lib.webbrowser.BrowserListener;

import java.awt.BorderLayout;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class ToSignBrowser {
    private final Browser mWebBrowser;
    private final JPanel mContainer;
    private final URL mPacsBaseURL;
    private final SessionIdProvider mSessionIdProvider;

    /**
     * Order matters: the browser must exist before createContainer adds its component, and the
     * page is loaded last. createContainer calls ensureEventDispatcherThread, so the constructor
     * is tied to the event dispatch thread.
     */
    public ToSignBrowser(URL pacsBaseURL, SessionIdProvider sessionProvider, BrowserFactory browserFactory) throws BrowserException {
        mPacsBaseURL = pacsBaseURL;
        mSessionIdProvider = sessionProvider;

        mWebBrowser = browserFactory.createBrowser();
        mContainer = createContainer();
        loadToSignPage();
    }

    public void addBrowserListener(BrowserListener browserListener) {
        mWebBrowser.addBrowserListener(browserListener);
    }

    public void removeBrowserListener(BrowserListener browserListener) {
        mWebBrowser.removeBrowserListener(browserListener);
    }

    public void dispose() {
        // The logout page is requested while the browser is still alive, before dispose is called
        // on it.
        logoutInteleBrowser();
        mWebBrowser.dispose();
    }

    public void logoutInteleBrowser() {
        setURL(buildInteleBrowserLogoutURL(mPacsBaseURL).toExternalForm());
    }

    public void loadToSignPage() {
        setURL(buildInteleBrowserSignReportsURL(mPacsBaseURL, mSessionIdProvider).toExternalForm());
    }

    public void refresh() {
        try {
            mWebBrowser.refresh();
        } catch (BrowserException e) {
            DebugManager.getDefault().printException("Error refreshing ToSign browser", e);
        }
    }

    private static URL buildInteleBrowserSignReportsURL(URL pacsBaseURL, SessionIdProvider provider) {
        UriBuilder builder = new UriBuilder(pacsBaseURL, "InteleBrowser/SignReports");
        // The session id is read from the provider each time this URL is built, so every
        // loadToSignPage call uses the provider's current id.
        builder.addParameter("sessionId", provider.getSessionId());
        // Sends theme=dark only when the current Metal theme is a ColoredMetalTheme named dark,
        // ignoring case. Any other theme, including one that is not a ColoredMetalTheme, sends
        // default.
        if (MetalLookAndFeel.getCurrentTheme() instanceof ColoredMetalTheme
                && "dark".equalsIgnoreCase(((ColoredMetalTheme) MetalLookAndFeel.getCurrentTheme()).getName())) {
            builder.addParameter("theme", "dark");
        } else {
            builder.addParameter("theme", "default");
        }
        builder.addParameter("embedded", "true");
        builder.addParameter("showViewImagesButton", "true");

        return builder.getUrl();
    }

    private static URL buildInteleBrowserLogoutURL(URL pacsBaseURL) {
        UriBuilder builder = new UriBuilder(pacsBaseURL, "InteleBrowser/logout");
        return builder.getUrl();
    }

    private JPanel createContainer() {
        EventQueueUtilities.ensureEventDispatcherThread();
        final JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(mWebBrowser.getComponent(), BorderLayout.CENTER);
        return mainPanel;
    }

    private void setURL(String url) {
        try {
            DebugManager.getDefault().printTrace("ToSign browser URL is now: "
                    + url.replaceAll("(sessionId=)[^&]*", "$1***"));
            mWebBrowser.setURL(url);
        } catch (BrowserException e) {
            DebugManager.getDefault().printException("Error setting URL on ToSign browser", e);
        }
    }

    public JComponent getComponent() {
        return mContainer;
    }
}
