package MelvaVo;

import GuiUtilities.Event.EventListener;

import com.syrobex.datamodels.DataModel;
import com.syrobex.lib.guiutilities.localization.LocalizedMessage;
import com.syrobex.tools.lib.concurrent.BasicTaskController;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Cancellable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.EventObject;

import javax.swing.Timer;

/**
 * Listens for a specified series to arrive and sets it as the result of the task. <P>
 * Also timesout after a specified amount of time has passed. <P>
 * Responsible for removing the listener and stopping the timer.
 *
 */
public class SeriesArrivalWaiter {

    /**
     * The actual limit is timeoutMillis, so a timeout is noticed up to one tick late. For example,
     * 90000 ms fails at the second tick, about 120 s.
     */
    private static final int TIMEOUT_MS = 60 * 1000; // check every minute to see if we have timed out

    private final EventListener seriesListener;
    private final ActionListener timeoutListener;
    private Timer timer; // must timeout or series arrived at scp to remove listener from waiting list
    private final Cancellable cancellable;
    private volatile long startTime = 0;
    private Object registration;

    /**
     * Instantiate a SeriesArrivalWaiter.
     */
    public SeriesArrivalWaiter(SeriesIdentity seriesIdentity, final BasicTaskController taskController, final SeriesLocator imageSet,
                               final String sourceTitle, Cancellable cancellable, final long timeoutMillis) {
        // imageSet is required because it is attached to the location once the series is found.
        if (imageSet == null) {
            throw new NullPointerException("ReferencedImageLocator cannot be null.");
        }
        final String studyUid = seriesIdentity.getStudyUid();
        final String seriesUid = seriesIdentity.getSeriesUid();
        final DicomLoadTracker tracker = new DicomLoadTracker(seriesIdentity); // to be returned as result
        this.cancellable = cancellable;

        // if an event for this series is received then stop listening and set the result
        this.seriesListener = new EventListener() {
            @Override
            public void eventReceived(EventObject eo) {
                if (!(eo instanceof MessageException)) {
                    return;
                }
                MessageException exception = (MessageException) eo;
                // Both the series UID and the study UID must match.
                if (exception.getValue().equals(seriesUid) && exception.getLabel().equals(studyUid)) {
                    stop();
                    taskController.setResult(tracker);
                }
            }
        };

        // try to load the series data model; once found, stop waiting and set the result
        final Runnable loadRunnable = new Runnable() {
            @Override
            public void run() {
                DataModel study = null;
                try {
                    // Any lookup exception is treated as "not arrived yet"; the next tick retries.
                    study = StudySearcher.findStudy(seriesUid);
                } catch (Exception e) {
                    // ignore exception
                }
                if (study != null) {
                    stop();
                    DataModelItem location = new DataModelItem(seriesUid, study);
                    location.setDataSource(imageSet);
                    tracker.setSeriesLocation(location);
                    taskController.setResult(tracker);
                }
            }
        };

        // every time the timer evaluates, if we have timed out, stop listening, otherwise, launch the load thread
        this.timeoutListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // startTime is set in start(), before the timer exists, so it is never 0 here.
                if (System.currentTimeMillis() - startTime > timeoutMillis) {
                    stop();
                    String message = MessageFormat.format("Timeout while waiting for series to arrive: {0} from {1}", new Object[] { seriesUid, sourceTitle });
                    String localizedMessage = MessageFormat.format(Messages.localize("AbstractDicomLoaderWorker.TimeoutWaitingForSeries.Error.Message"), new Object[] { seriesUid, sourceTitle });
                    taskController.setException(new LocalizedTimeoutException(new LocalizedMessage(message, localizedMessage)));
                    // The exception is set before the cancellable is cancelled.
                    cancelCancellable();
                } else {
                    // The Swing timer fires on the event thread, so the lookup is moved to a
                    // pooled thread.
                    CallableUtilities.getDefaultThreadCache().execute(loadRunnable);
                }
            }
        };
        ExceptionDispatcher.getInstance().addListener(DicomStorageSeriesEvent.class, seriesListener);
    }

    private synchronized void cancelCancellable() {
        if (cancellable != null) {
            cancellable.cancel();
        }
    }

    /**
     * Does nothing while already running.
     */
    public synchronized void start() {
        if (timer != null) {
            return;
        }
        startTime = System.currentTimeMillis();
        timer = new Timer(TIMEOUT_MS, timeoutListener);
        timer.setCoalesce(true);
        timer.setRepeats(true);
        timer.start();
        registration = DicomScpErrorMonitor.getInstance().register();
    }

    private synchronized void stopTimer() {
        if (timer != null) {
            timer.stop();
        }
        timer = null;
        DicomScpErrorMonitor.getInstance().unregister(registration);
    }

    /**
     * May be reached from the event listener, the load lookup or the timeout, possibly more than
     * once.
     */
    public void stop() {
        ExceptionDispatcher.getInstance().removeListener(DicomStorageSeriesEvent.class, seriesListener);
        stopTimer();
    }
}
