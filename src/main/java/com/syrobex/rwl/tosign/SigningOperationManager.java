/*
 * Runs signing-service calls for the To Sign worklist, each wrapped in a Callable around the
 * SigningServices2 given to the constructor. Signing, starting or cancelling a signature and
 * querying the items go through an indeterminate ProgressDialog from createProgressDialog. The
 * caller shows that dialog and then reads its throwable or its result. Report fetching instead
 * runs asynchronously through CallableUtilities, with a CallAdapter that fills or resets a
 * ToSignReportEditor. The only mutable state is mReportQueryTask, which holds the latest report
 * query so it can be cancelled before the next one starts, or through cancelReportQuery.
 */
package com.syrobex.rwl.tosign;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.syrobex.datamodels.signing.ReportToSign;
import com.syrobex.datamodels.signing.SigningItem;
import com.syrobex.datamodels.signing.SigningItemId;
import com.syrobex.lib.guiutilities.progress.ProgressDialog;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.rwl.tosign.table.ToSignWorklistModel;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;
import com.syrobex.worklistservice.lib.SigningServices2;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class SigningOperationManager implements SigningServicesOperation {

    /**
     * Show delay passed to every ProgressDialog built by createProgressDialog.
     */
    private static final long DIALOG_SHOW_DELAY = 200L;

    private final SigningServices2 mSigningServices2;
    /**
     * Handle of the most recent report query. It is null until updateReportToSignInternal first
     * runs, and it is cancelled there before being replaced.
     */
    private TaskController mReportQueryTask = null;

    public SigningOperationManager(SigningServices2 signingServices2) {
        Preconditions.checkNotNull(signingServices2);

        mSigningServices2 = signingServices2;
    }

    @Override
    public void updateToSignWorklistModel(ToSignWorklistModel toSignWorklisTableModel) {
        Preconditions.checkNotNull(toSignWorklisTableModel);

        ProgressDialog progressDialog = createProgressDialog(this.createQueryItemsToSign(), "Update Signing Items");
        progressDialog.show();

        if (progressDialog.getThrowable() != null) {
            DebugUtilities.printException("Failed to update signing item(s)", progressDialog.getThrowable());
        } else {
            // With two arguments this call resolves to the private static overload, not back to
            // this method. The raw cast holds because createQueryItemsToSign returns the List from
            // getItemsToSign.
            updateToSignWorklistModel(toSignWorklisTableModel, (List) progressDialog.getResult());
        }
    }

    @Override
    public List getItemsToSign() throws ServiceException {
        // Unlike the other operations, this calls the service directly on the caller's thread,
        // with no progress dialog, and lets ServiceException propagate.
        return mSigningServices2.getItemsToSign();
    }

    @Override
    public String doSign(SigningItemId signingItemId, String reportVersion, String reportContent) throws ServiceException {
        Preconditions.checkNotNull(signingItemId);
        Preconditions.checkNotNull(reportContent);

        ProgressDialog progressDialog = createProgressDialog(this.createSignRequest(signingItemId, reportVersion, reportContent), "Sign Report");
        progressDialog.show();

        Throwable throwable = progressDialog.getThrowable();

        // A ServiceException from the service is rethrown unchanged. Any other throwable is
        // wrapped in IllegalStateException, so the method still declares only ServiceException.
        if (progressDialog.getThrowable() != null) {
            DebugUtilities.printException("Failed to sign item[" + signingItemId + "]", throwable);

            if (throwable instanceof ServiceException) {
                throw (ServiceException) throwable;
            } else {
                throw new IllegalStateException(throwable);
            }
        }

        // The result is the String that SigningServices2.sign returned inside createSignRequest.
        return (String) progressDialog.getResult();
    }

    @Override
    public void cancelReportQuery() {
        if (mReportQueryTask != null) {
            mReportQueryTask.cancel();
        }
    }

    @Override
    public void updateReportToSign(SigningItem signingItem, ToSignReportEditor toSignReportEditor) {
        // Passes a do-nothing hook so that the internal variant's non-null check on
        // handleFinallyHook passes.
        updateReportToSignInternal(signingItem, toSignReportEditor, noop());
    }

    public void updateReportToSignInternal(SigningItem signingItem,
                                           ToSignReportEditor toSignReportEditor,
                                           Runnable handleFinallyHook) {

        Preconditions.checkNotNull(signingItem);
        Preconditions.checkNotNull(toSignReportEditor);
        Preconditions.checkNotNull(handleFinallyHook);

        // Cancels any earlier query before mReportQueryTask is overwritten; otherwise its handle
        // would be lost and it could no longer be cancelled.
        cancelReportQuery();

        // The hook is run from the listener's handleFinally callback, and the listener's callbacks
        // are dispatched through Invoker.EVENT_THREAD_INVOKER.
        mReportQueryTask = CallableUtilities.execute(createGetReportQuery(signingItem),
                createGetReportQueryCallListener(signingItem, toSignReportEditor, handleFinallyHook),
                Invoker.EVENT_THREAD_INVOKER);
    }

    @Override
    public void startSignature(SigningItemId signingItemId) throws ServiceException {
        Preconditions.checkNotNull(signingItemId);

        ProgressDialog progressDialog = createProgressDialog(createStartSignatureRequest(signingItemId), "Start Report Signature");

        progressDialog.show();

        Throwable throwable = progressDialog.getThrowable();
        if (throwable != null) {
            DebugUtilities.printException("Failed to start signature[" + signingItemId + "]", throwable);

            if (throwable instanceof ServiceException) {
                throw (ServiceException) throwable;
            } else {
                throw new IllegalStateException(throwable);
            }
        }
    }

    @Override
    public boolean cancelSignature(SigningItemId signingItemId) {
        Preconditions.checkNotNull(signingItemId);

        ProgressDialog progressDialog = createProgressDialog(createCancelSignatureRequest(signingItemId), "Cancel Report Signature");

        progressDialog.show();

        // Failures are logged and reported as false rather than thrown, unlike in startSignature
        // and doSign.
        if (progressDialog.getThrowable() != null) {
            DebugUtilities.printException("Failed to cancel signature[" + signingItemId + "]", progressDialog.getThrowable());
            return false;
        }

        return true;
    }

    public TaskController getReportQueryTask() {
        return mReportQueryTask;
    }

    private Callable createSignRequest(final SigningItemId signingItemId, final String reportVersion, final String reportContent) {
        return new Callable<String>() {

            @Override
            public String call() throws ServiceException {
                return mSigningServices2.sign(signingItemId, reportVersion, reportContent);
            }
        };
    }

    private Callable createQueryItemsToSign() {
        return new Callable<List>() {
            @Override
            public List call() throws ServiceException {
                return mSigningServices2.getItemsToSign();
            }
        };
    }

    /**
     * Builds a call that fetches the reports for all the given items in one getReports request,
     * keyed by SigningItemId. Lists.transform gives a lazy view, so ids are read from items only
     * when getReports walks the list.
     */
    private Callable createGetReportQuery(final List<SigningItem> items) {

        final Function<SigningItem, SigningItemId> extractSigningItemId = new Function<SigningItem, SigningItemId>() {
            @Override
            public SigningItemId apply(SigningItem signingItem) {
                return signingItem.getItemId();
            }
        };

        return new Callable<Map<SigningItemId, ReportToSign>>() {

            @Override
            public Map<SigningItemId, ReportToSign> call() throws ServiceException {
                return mSigningServices2.getReports(Lists.transform(items, extractSigningItemId));
            }
        };
    }

    private Callable createGetReportQuery(SigningItem signingItem) {

        // Wraps the single item in a new one-element list so the batch query can be reused.
        List<SigningItem> arguments = Lists.newArrayList(signingItem);

        return createGetReportQuery(arguments);
    }

    private CallListener createGetReportQueryCallListener(final SigningItem signingItem, final ToSignReportEditor toSignReportEditor, final Runnable handleFinallyHook) {
        return new CallAdapter<Map<SigningItemId, ReportToSign>>() {
            @Override
            public void handleSuccess(Map<SigningItemId, ReportToSign> stringReportToSignMap) {

                // If the returned map has no entry for this item's id, for example when it is
                // empty, the editor is reset rather than handed a null report.
                if (!stringReportToSignMap.containsKey(signingItem.getItemId())) {
                    toSignReportEditor.reset();
                    return;
                }
                toSignReportEditor.setReportToSign(signingItem, stringReportToSignMap.get(signingItem.getItemId()));
            }

            @Override
            public void handleException(Exception exception) {
                // The editor is cleared on failure, so it is left empty instead of holding
                // whatever it showed before.
                toSignReportEditor.reset();
                DebugUtilities.printException("Exception occured on getting the report to sign[" + signingItem.getItemId() + "]", exception);
            }

            @Override
            public void handleFinally() {
                handleFinallyHook.run();
            }
        };
    }

    private Callable createStartSignatureRequest(final SigningItemId signingItemId) {
        return new Callable<Void>() {
            @Override
            public Void call() throws ServiceException {
                mSigningServices2.startReportSignature(signingItemId);
                // Void callable, so null is the only possible return, and startSignature and
                // cancelSignature ignore the dialog's result.
                return null;
            }
        };
    }

    private Callable createCancelSignatureRequest(final SigningItemId signingItemId) {
        return new Callable<Void>() {
            @Override
            public Void call() throws ServiceException {
                mSigningServices2.cancelReportSignature(signingItemId);
                return null;
            }
        };
    }

    private CallListener createQueryItemsToSignCallListener(final ToSignWorklistModel toSignWorklistModel, final Runnable handleFinallyHook) {
        return new CallAdapter<List>() {
            @Override
            public void handleSuccess(List list) {
                updateToSignWorklistModel(toSignWorklistModel, list);
            }

            @Override
            public void handleException(Exception exception) {
                DebugUtilities.printException("Failed to query signing item", exception);
            }

            @Override
            public void handleFinally() {
                handleFinallyHook.run();
            }
        };
    }

    /**
     * Replaces the model's whole item list with the queried list.
     */
    private static void updateToSignWorklistModel(final ToSignWorklistModel toSignWorklistModel, final List list) {
        toSignWorklistModel.replaceItems(list);
    }

    private static Runnable noop() {
        return new Runnable() {
            @Override
            public void run() {
            }
        };
    }

    /**
     * Only builds and configures the dialog; each caller shows it and then reads getThrowable and
     * getResult. Progress is set to indeterminate because the callables report no progress of
     * their own.
     */
    private static ProgressDialog createProgressDialog(Callable query, String text) {
        final ProgressDialog progressDialog = new ProgressDialog(null, text, "", null, null, DIALOG_SHOW_DELAY, false);
        progressDialog.setIndeterminateProgress(true);
        progressDialog.setCallable(query);

        return progressDialog;
    }
}
