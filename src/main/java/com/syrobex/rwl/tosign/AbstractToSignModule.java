/*
 * Base for To Sign modules that holds the signing services and decides whether a To Sign tab can
 * be shown. insertToSignPanelIfApplicable starts an availability check right away. If the check
 * returns true, the subclass builds its tab through createTabComponent. If it returns false, a
 * warning is logged and any error tab is marked unavailable. If it throws, an error tab is added
 * whose Retry button reruns the same check, and that one retry panel is reused for later failures.
 */
package com.syrobex.rwl.tosign;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.feature.TabbedPaneManager;
import com.syrobex.rwl.util.ui.GuiCache;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.worklist.workflow.WorkflowMediatorControl;
import com.syrobex.worklist.workflow.WorkflowMediatorListener;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.Callable;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;

public abstract class AbstractToSignModule
    implements ToSignModule {

    public static final String TO_SIGN = "To Sign";

    public static final String TO_SIGN_TAB_NAME = "ToSign";

    public static final String SERVICE_UNAVAILABLE = "To Sign feature is unavailable because you do not have the right privileges or the result " +
            "reporting service is disabled.";

    public static final String SIGNING_SERVICE_ERROR = "Unable to connect to the result reporting service.";

    private final SigningServices mSigningServices;

    public AbstractToSignModule(SigningServices signingServices) {
        this.mSigningServices = signingServices;
    }

    /**
     * Does nothing by default; subclasses that need the worklist control override it.
     */
    @Override
    public void setToSignWorklistControl(WorkflowMediatorControl control) {
    }

    @Override
    public WorkflowMediatorListener getWorkflowMediatorListener() {
        // Returns WorkflowMediatorListener.NULL_INSTANCE rather than null, so callers always get a
        // listener object unless a subclass overrides this.
        return WorkflowMediatorListener.NULL_INSTANCE;
    }

    public final SigningServices getSigningServices() {
        return mSigningServices;
    }

    @Override
    public final void insertToSignPanelIfApplicable(final TabbedPaneManager tabbedPaneManager) {
        // The anonymous adapter carries the whole detection and retry state for one call, so each
        // call to this method runs its own independent check with its own retry panel.
        new CallAdapter<Boolean>() {
            private static final String ERROR = "Error";

            // Null while no error tab is shown; addRetryToSignTab sets it and removeRetryPanel
            // clears it, and the other steps check it to tell whether an error tab exists.
            RetryPanel mRetryPanel;

            final TabbedPaneManager mTabbedPaneManager = tabbedPaneManager;

            {
                // Runs inside the instance initialiser, so the availability check starts as soon
                // as the adapter is built and no caller has to trigger it.
                executeDetectionTask();
            }

            @Override
            public void handleSuccess(Boolean successful) {
                // On success the error tab from an earlier failed attempt is removed before the
                // real tab is created, so both never show together.
                if (successful) {
                    removeRetryPanel();
                    createTabComponent(mTabbedPaneManager);
                } else {
                    DebugUtilities.printWarning(SERVICE_UNAVAILABLE);
                    // When no error tab exists, setUnavailable returns at once, so on a first-time
                    // false result only the warning is logged.
                    setUnavailable();
                }
            }

            @Override
            public void handleException(Exception exception) {
                DebugUtilities.printException("Unable to connect to the result reporting service.", exception);

                // The retry listener calls executeDetectionTask on this same adapter, so a retry
                // reports back to the handlers here and reuses mRetryPanel.
                addRetryToSignTab(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent event) {
                        executeDetectionTask();
                    }
                });
            }

            private void removeRetryPanel() {
                if (mRetryPanel == null) {
                    return;
                }
                mTabbedPaneManager.removeTab(mRetryPanel);
                mRetryPanel = null;
            }

            final void executeDetectionTask() {
                // While a retry is running, the button is disabled and labelled "Retrying ..." so
                // the user cannot start a second check at the same time.
                if (mRetryPanel != null) {
                    mRetryPanel.setRetrying(true);
                }
                // The callable runs through CallableUtilities, and its result or exception comes
                // back to this adapter's handleSuccess or handleException via the event-thread
                // invoker.
                CallableUtilities.execute(createDetectionTask(), this, Invoker.EVENT_THREAD_INVOKER);
            }

            private Callable createDetectionTask() {
                return new Callable() {
                    @Override
                    public Boolean call()
                        throws Exception {

                        // The Boolean from isSigningAvailable becomes the argument of
                        // handleSuccess; any exception it throws goes to handleException instead.
                        return getSigningServices().isSigningAvailable();
                    }
                };
            }

            private void addRetryToSignTab(ActionListener retryAction) {
                EventQueueUtilities.ensureEventDispatcherThread();
                // If an error tab already exists, it is re-enabled with its Retry label instead of
                // being added again, so repeated failures leave exactly one tab.
                if (mRetryPanel != null) {
                    mRetryPanel.setRetrying(false);
                    return;
                }
                mRetryPanel = new RetryPanel() {
                    private static final String RETRY = "Retry";

                    private static final String RETRYING = "Retrying ...";

                    private static final String CLOSE_TAB = "Close tab";

                    private final JLabel mRetryMessage = new JLabel();

                    private final JButton mRetryButton = new JButton();

                    private ActionListener mRetryActionListener;

                    { // instance initialiser
                        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
                        setName("ToSignRetryPanel");

                        // Uses the error message and Retry label first; setUnavailable later
                        // replaces them on the same panel.
                        setMessage(SIGNING_SERVICE_ERROR, RETRY, retryAction);

                        mRetryMessage.setAlignmentX(0.5f);
                        mRetryButton.setAlignmentX(0.5f);

                        add(Box.createVerticalGlue());
                        add(mRetryMessage);
                        add(Box.createVerticalStrut(10));
                        add(mRetryButton);
                        add(Box.createVerticalGlue());
                    }

                    @Override
                    public void setRetrying(boolean isRetrying) {
                        // Disabled while retrying and enabled otherwise, with the label swapped
                        // between "Retrying ..." and "Retry" to match.
                        mRetryButton.setEnabled(isRetrying == false);
                        mRetryButton.setText(isRetrying ? RETRYING : RETRY);
                    }

                    @Override
                    public void setUnavailable(ActionListener closeTabListener) {
                        setMessage(SERVICE_UNAVAILABLE, CLOSE_TAB, closeTabListener);
                    }

                    private void setMessage(String message, String buttonText, ActionListener buttonListener) {
                        mRetryMessage.setText(message);
                        mRetryButton.setEnabled(true);
                        mRetryButton.setText(buttonText);
                        // Removes the old listener before adding the new one, so the button only
                        // ever runs the most recent action, for example Close tab instead of Retry
                        // after the service turns out to be unavailable.
                        mRetryButton.removeActionListener(mRetryActionListener);
                        mRetryActionListener = buttonListener;
                        mRetryButton.addActionListener(mRetryActionListener);
                    }
                };

                // The tab is titled formatToSignStatus(ERROR), which gives "To Sign (Error)".
                mTabbedPaneManager.appendTab(formatToSignStatus(ERROR), GuiCache.loadImage("contract.png"), mRetryPanel, null);
            }

            private static final String UNAVAILABLE = "Unavailable";

            private void setUnavailable() {
                if (mRetryPanel == null) {
                    return;
                }
                // Renames the error tab to "To Sign (Unavailable)" and turns its button into Close
                // tab, which removes the tab.
                mTabbedPaneManager.setTitle(mRetryPanel, formatToSignStatus(UNAVAILABLE));
                mRetryPanel.setUnavailable(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent event) {
                        mTabbedPaneManager.removeTab(mRetryPanel);
                    }
                });
            }
        };
    }

    private static String formatToSignStatus(String status) {
        // Builds the tab title from TO_SIGN and a status, e.g. "Error" gives "To Sign (Error)".
        return TO_SIGN + " (" + status + ')';
    }

    /**
     * Called from handleSuccess only after the service reports that signing is available.
     */
    public abstract void createTabComponent(TabbedPaneManager tabbedPaneManager);

    public abstract Component getTabComponent();
}
