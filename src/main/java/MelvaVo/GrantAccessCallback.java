/*
 * Turns the outcome of a break-glass access request into calls on a search result listener. On
 * success it selects a match built from this patient ID alone. Failure and cancel each post a
 * status message. The finally step resets the listener and puts the patient ID back into its
 * query.
 */
package MelvaVo;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.concurrent.CallAdapter;

import java.util.Collections;

public class GrantAccessCallback extends CallAdapter {
    public final SearchResultListener callback;
    public final String patientId;
    public final BreakGlassActions.BreakGlassSearchService studySource;

    public GrantAccessCallback(BreakGlassActions.BreakGlassSearchService source,
                               SearchResultListener listener,
                               String id) {
        studySource = source;
        callback = listener;
        patientId = id;
    }

    public void onGranted(Void result) {
        // Builds a match from a one-element set, so only this patient's IDs are selected.
        callback.onMatchSelected(MatchFactory.forPatientIds(Collections.singleton(patientId)));
    }

    @Override
    public void handleException(Exception error) {
        String message = "Failed to grant access to patient studies.";
        // The error's toString is appended straight after the text, with no separator.
        callback.onStatus(message + error);
        DebugManager.getDefault().printException(message, error);
    }

    @Override
    public void handleCancel() {
        callback.onStatus("Granting of access to patient studies was cancelled.");
    }

    /**
     * Runs the reset whatever the outcome, then sets the query to the patient ID.
     */
    @Override
    public void handleFinally() {
        callback.onReset();
        callback.onQueryChanged(patientId);
    }

    @Override
    public void handleSuccess(Object result) {
        onGranted((Void) result);
    }
}
