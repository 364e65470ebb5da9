/*
 * Opens a RIS web page for each order the user selects. The constructor registers a
 * WorkflowItemListener with the context. Each settled selection event calls launch, which builds a
 * query from the item's patient ID and accession number, the session user's names and the
 * configured secret, and hands the full URL to the WebLauncher. Call release to unregister the
 * listener; until then every selection opens a page.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.webbrowser.WebLauncher;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The session part of the RIS web launcher: when an order is selected in a viewer, the RIS web
 * page is opened for it, with the patient ID, accession number, user name, full user name and the
 * site's secret passed as query parameters under the names the control file gives. A parameter
 * whose name is not configured is left out.
 */
public class RisWebLauncherCommand extends HelpController {
    /**
     * Used only to prefix the log message when the URL cannot be built.
     */
    private final String name;
    private final WebLauncher launcher;
    private final URL url;
    private final String patientIdKey;
    private final String accessionNumberKey;
    private final String usernameKey;
    private final String fullUsernameKey;
    private final String secretKey;
    private final String secretValue;
    /**
     * Kept so that release removes the same instance the constructor registered.
     */
    private final WorkflowItemListener listener;

    public RisWebLauncherCommand(ProtocolRepository context, String name, WebLauncher launcher, URL url, String patientIdKey,
            String accessionNumberKey, String usernameKey, String fullUsernameKey, String secretKey, String secretValue) {
        super(context);
        this.name = name;
        this.launcher = launcher;
        this.url = url;
        this.patientIdKey = patientIdKey;
        this.accessionNumberKey = accessionNumberKey;
        this.usernameKey = usernameKey;
        this.fullUsernameKey = fullUsernameKey;
        this.secretKey = secretKey;
        this.secretValue = secretValue;
        this.listener = new WorkflowItemListener() {
            @Override
            public void onItemSelected(OneViewEvent event) {
                // Only the final event of a selection change opens a page, so one selection opens
                // one page.
                if (!event.isAdjusting()) {
                    launch(event.getWorkflowItemId());
                }
            }
        };
        context.addListener(OneViewEvent.class, listener);
    }

    private void launch(UniversalWorkflowItemId item) {
        StringBuilder query = new StringBuilder();
        appendParameter(query, patientIdKey, item.getPatientId());
        appendParameter(query, accessionNumberKey, item.getAccessionNumber());
        appendParameter(query, usernameKey, context.getUsername());
        appendParameter(query, fullUsernameKey, InstantMessagingFactory.getUserFullName(context.getUser()));
        appendParameter(query, secretKey, secretValue);
        String address = url.toExternalForm();
        // With every key blank or every value null, the query stays empty and the base URL opens
        // unchanged. A base that already has a query, such as x=1, gets the parameters after '&',
        // so patient key pid with ID 7 gives x=1&pid=7; otherwise they follow '?'.
        if (query.length() > 0) {
            address += (url.getQuery() == null ? "?" : "&") + query;
        }
        // A URL the constructor rejects is logged under the command's name, and no page is opened.
        try {
            launcher.navigate(new URL(address));
        } catch (MalformedURLException e) {
            DebugManager.getDefault().printException(name + ": cannot launch " + address, e);
        }
    }

    private static void appendParameter(StringBuilder query, String key, String value) {
        // Only a blank key or a null value skips the parameter; an empty value is still sent as
        // key=.
        if (StringCheck.isStringBlank(key) || value == null) {
            return;
        }
        if (query.length() > 0) {
            query.append('&');
        }
        try {
            // Keys and values are form-encoded, so a patient ID "A B" is sent as A+B, and an '&'
            // or '=' inside a value cannot split the query.
            query.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void release() {
        context.removeListener(OneViewEvent.class, listener);
    }
}
