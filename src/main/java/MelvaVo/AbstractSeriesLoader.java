/*
 * Base for series loaders that report their outcome through a call listener and feed a successful
 * result into the readers they create. The listener from createListener stores the returned
 * DicomLoadTracker and adopts its series location; createSeriesLoader then passes that stored
 * tracker to each new SeriesLoader. A failure or cancel goes to handleFailure, which logs,
 * notifies the owner and shows an error dialog on the Swing event thread. Static helpers supply a
 * thread-cache invoker, shared bounded executors keyed by caller, and a listener wrapper that
 * fills in a missing series location before forwarding success.
 */
package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;

import ZentaLia.Client.DicomClientException;

import com.garberex.dicom.DicomException;
import com.google.common.collect.Maps;
import com.syrobex.datamodels.DataModel;
import com.syrobex.lib.guiutilities.localization.LocalizedMessage;
import com.syrobex.lib.imaging.series.DicomSeriesHeader;
import com.syrobex.lib.j2cprotocol.J2cProtocolException;
import com.syrobex.tools.lib.concurrent.BoundedExecutor;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallListenerWrapper;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Executor;
import com.syrobex.tools.lib.concurrent.Invoker;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Map;
import java.util.concurrent.TimeoutException;

public abstract class AbstractSeriesLoader extends SeriesLoaderBase {
    /**
     * Bounded executors shared across all loaders, one per key; access goes through the
     * synchronized getExecutor.
     */
    private static final Map executors = Maps.newHashMap();
    private MessageDisplayHost owner;
    /**
     * Set only by the listener's success path; null until a load has succeeded.
     */
    private DicomLoadTracker result;

    public AbstractSeriesLoader(MessageDisplayHost owner,
                                SeriesLocation seriesLocation,
                                SeriesMatcherFactory matcherFactory) {
        super(owner, seriesLocation, matcherFactory);
        this.owner = owner;
    }

    /**
     * A cancel is reported as a failure with a null error, so it takes the generic "Cannot load
     * series" branch and is never marked partial.
     */
    public CallListener createListener() {
        return new CallListener() {
            @Override
            public void handleCancel() {
                handleFailure(null);
            }

            @Override
            public void handleException(Exception error) {
                handleFailure(error);
            }

            @Override
            public void handleSuccess(Object result) {
                handleResult((DicomLoadTracker) result);
            }

            public void handleResult(DicomLoadTracker result) {
                setResult(AbstractSeriesLoader.this, result);
                // Reads the tracker back from the field just set, so the base class's series
                // location follows the loaded result.
                setSeriesLocation(getResult(AbstractSeriesLoader.this).getSeriesLocation());
            }

            @Override
            public void handleFinally() {
            }
        };
    }

    /**
     * Builds a plain log message and a localized display message, picking the out-of-memory
     * wording only when the error is an OutOfMemoryError. A null error (cancel) gets the generic
     * wording.
     */
    public void handleFailure(Throwable error) {
        String seriesDescription = getSeries().getName();
        String message;
        String displayMessage;
        if (error instanceof OutOfMemoryError) {
            message = MessageFormat.format("Out of memory (RAM). Cannot load series {0}",
                    new Object[]{seriesDescription});
            displayMessage = MessageFormat.format(Messages.localize("AbstractDicomLoaderWorker.OutOfMemory.Error.Message"),
                    new Object[]{seriesDescription});
        } else {
            message = MessageFormat.format("Cannot load series {0}",
                    new Object[]{seriesDescription});
            displayMessage = MessageFormat.format(Messages.localize("AbstractDicomLoaderWorker.CannotLoadSeries.Error.Message"),
                    new Object[]{seriesDescription});
        }
        Log.exception(message, error);
        // The owner gets the display message before any partial-load details are appended, so only
        // the error dialog shows those details.
        owner.showLocalizedMessage(new LocalizedMessage(message, displayMessage), getSeries(), this);
        boolean partial = false;
        // Timeouts, DICOM client errors and series load errors add the error's localized text as
        // details. For example, a TimeoutException becomes the "Cannot load series" text plus the
        // partial-details text.
        if ((error instanceof TimeoutException) || (error instanceof DicomClientException)
                || (error instanceof SeriesLoadException)) {
            partial = true;
        }
        if ((error != null) && (partial)) {
            displayMessage = displayMessage
                    + MessageFormat.format(Messages.localize("AbstractDicomLoaderWorker.Details.Partial.Error.Message"),
                    new Object[]{error.getLocalizedMessage()});
        }
        showError(displayMessage);
    }

    private void showError(final String message) {
        // Runs at once when already on the event thread, else queues the report there, so it may
        // be called from worker threads.
        EventQueueUtilities.invokeNowOrLater(new Runnable() {
            @Override
            public void run() {
                ErrorLogger.getInstance().reportMessage(AbstractSeriesLoader.getOwner(AbstractSeriesLoader.this).getMessageHost(), message);
            }
        });
    }

    @Override
    public DicomSeriesReader createSeriesLoader(DicomSeriesHeader header)
            throws IOException, DicomException, J2cProtocolException {
        // Hands on the tracker stored by the last successful load; it is null if no success has
        // been recorded yet.
        return new SeriesLoader(header, result, getMatcherFactory());
    }

    /**
     * Runs each task on the shared default thread cache instead of the calling thread.
     */
    public static Invoker defaultInvoker() {
        return new Invoker() {
            @Override
            public void invoke(Runnable runnable) {
                CallableUtilities.getDefaultThreadCache().execute(runnable);
            }
        };
    }

    /**
     * maxCalls takes effect only when the key is first seen. For example, getExecutor(4, k) and
     * then getExecutor(8, k) both return the same executor bounded to 4.
     */
    public static synchronized Executor getExecutor(int maxCalls, Object key) {
        BoundedExecutor bx = (BoundedExecutor)executors.get(key);
        if (bx == null) {
            bx = new BoundedExecutor(maxCalls, CallableUtilities.getDefaultThreadCache());
            executors.put(key, bx);
        }
        return bx;
    }

    public static CallListenerWrapper wrapWithModelLoader(CallListener delegate, final SeriesLocator imageSet, final String seriesUID) {
        return new CallListenerWrapper(delegate) {
            public void handleResult(DicomLoadTracker tracker) {
                try {
                    // Only when the tracker has no location is the study looked up by series UID
                    // and wrapped with the given locator, so an existing location is kept.
                    if (!tracker.hasSeriesLocation()) {
                        DataModel model = StudySearcher.findStudy(seriesUID);
                        DataModelItem item = new DataModelItem(seriesUID, model);
                        item.setLocator(imageSet);
                        tracker.setSeriesLocation(item);
                    }
                    // This call sits inside the try, so an exception from the lookup or from the
                    // delegate's success handling is routed to handleException instead.
                    super.handleSuccess(tracker);
                } catch (Exception error) {
                    super.handleException(error);
                }
            }

            @Override
            public void handleSuccess(Object result) {
                handleResult((DicomLoadTracker) result);
            }
        };
    }

    /**
     * Static accessors let the anonymous listener and other callers reach the private fields; the
     * setter returns its argument for chaining.
     */
    public static DicomLoadTracker setResult(AbstractSeriesLoader loader, DicomLoadTracker result) {
        loader.result = result;
        return result;
    }

    public static DicomLoadTracker getResult(AbstractSeriesLoader loader) {
        return loader.result;
    }

    public static MessageDisplayHost getOwner(AbstractSeriesLoader loader) {
        return loader.owner;
    }
}
