/*
 * Tracks the arrival of one DICOM series' images and tells listeners when the series is finished.
 * The constructor registers a listener with ExceptionDispatcher that collects the ids of images
 * whose series and study UIDs match, and each arrival restarts a 30-second one-shot Swing timer.
 * The series counts as finished when the number of distinct ids reaches the expected count, or
 * when the timer fires with no new arrival. Either way setLoading(true) pushes the flag to every
 * completion listener on the Swing event thread. The series location is set separately and must be
 * set before it is read.
 */
package MelvaVo;

import GuiUtilities.Event.EventListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class DicomLoadTracker {

    private final EventListener loadListener;
    private volatile boolean loading;
    private DataModelItem seriesLocation;
    private final ActionListener timeoutListener;
    private Timer timeoutTimer;
    /**
     * The list is copied under the lock before iteration, so a listener added during dispatch
     * waits for the next notification.
     */
    private List completionListeners;
    /**
     * A set, so a repeated image id does not count twice toward expectedCount.
     */
    private Set loadedIds;
    /**
     * Null means the image count is unknown, so completion comes only from the timeout.
     */
    private final Integer expectedCount;

    public DicomLoadTracker(SeriesIdentity series) {
        loading = false;
        loadedIds = new HashSet();
        completionListeners = new ArrayList();
        final String studyUid = series.getStudyUid();
        final String seriesUid = series.getSeriesUid();
        this.expectedCount = series.getImageCount();
        loadListener = new EventListener() {

            @Override
            public void eventReceived(EventObject e) {
                if (!(e instanceof MessageException))
                    return;
                
                MessageException loadedMessage = (MessageException)e;
                // Events for other series or studies are ignored; getValue is compared with the
                // series UID and getLabel with the study UID.
                if (!loadedMessage.getValue().equals(seriesUid) || !loadedMessage.getLabel().equals(studyUid))
                    return;
                    
                loadedIds.add(loadedMessage.getMessage());
                restartTimer();
                
                // Example: with expectedCount 3, the first two ids return here with the timer
                // running; the third stops the timer and signals completion.
                if (expectedCount == null || expectedCount > loadedIds.size())
                    return;
                    
                stopTimer();    
                setLoading(true);
            }
        };
        timeoutListener = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                setLoading(true);
            }
        };
        ExceptionDispatcher.getInstance().addListener(DicomStorageSeriesEvent.class, loadListener);
    }

    public synchronized DataModelItem getSeriesLocation() {
        if (seriesLocation == null)
            throw new IllegalStateException("Series location has not been set in the DicomLoadTracker. It should have been set by now.");
        
        return seriesLocation;
    }

    public synchronized void setSeriesLocation(DataModelItem seriesLocation) {
        this.seriesLocation = seriesLocation;
    }
    
    public synchronized boolean hasSeriesLocation() {
        return seriesLocation != null;
    }

    /**
     * Each call replaces the timer, so the 30000 ms timeout counts from the latest image, not from
     * the first.
     */
    public synchronized void restartTimer() {
        stopTimer();
        timeoutTimer = new Timer(30000, timeoutListener);
        timeoutTimer.setCoalesce(false);
        timeoutTimer.setRepeats(false);
        timeoutTimer.start();
    }

    private synchronized void stopTimer() {
        if (timeoutTimer == null)
            return;
        
        timeoutTimer.stop();
    }

    public synchronized void setLoading(boolean loading) {
        this.loading = loading;
        notifyListeners(this.loading);
    }
    
    public synchronized boolean isLoading() {
        return this.loading;
    }

    public synchronized void addCompletionListener(LoadCompletionListener listener) {
        completionListeners.add(listener);
        // Every listener, including earlier ones, is told the current flag again, so a late
        // listener learns of a completion that already happened.
        notifyListeners(loading);
    }

    private synchronized void notifyListeners(final boolean complete) {
        Runnable runnableTask = new Runnable() {

            @Override
            public void run() {
                List listeners = null;
                synchronized (DicomLoadTracker.this) {
                    listeners = new ArrayList(completionListeners);
                }
                if (listeners == null)
                    return;
                Iterator iter = listeners.iterator();
                while (iter.hasNext()) {
                    ((LoadCompletionListener) iter.next()).onCompleted(complete);
                }
            }
        };

        if (completionListeners == null)
            return;
        
        // Listeners run on the Swing event thread after the caller returns, with the flag value
        // captured at the time of the call.
        SwingUtilities.invokeLater(runnableTask);
    }
}
