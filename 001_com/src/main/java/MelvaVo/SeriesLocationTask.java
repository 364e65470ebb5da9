package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.tools.lib.concurrent.AccumulatingCallListener;
import com.syrobex.tools.lib.concurrent.AsynchronousCallable;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public class SeriesLocationTask implements AsynchronousCallable {
    public final SeriesLocator imageSet;
    public final List items;
    public final PrSeriesExporter owner;

    public SeriesLocationTask(PrSeriesExporter exporter, SeriesLocator imageSet, List list) {
        this.owner = exporter;
        this.imageSet = imageSet;
        this.items = list;
    }

    @Override
    @SuppressWarnings("unchecked")
    public TaskController call(final CallListener listener) {
        // A one-element array lets the runnable set the controller from the event thread.
        final TaskController[] controllers = new TaskController[1];

        try {
            // The location search is started on the event queue. The caller waits until it has
            // been issued, so the controller is already set when it is read below.
            EventQueueUtilities.invokeAndWaitFromAnyThread(new Runnable() {
                @SuppressWarnings("rawtypes")
                final CallListener callListener = listener;
                final TaskController[] controllerHolder = controllers;

                @Override
                public void run() {
                    // The accumulating listener collects per-item results and exceptions for the
                    // caller to extract.
                    AccumulatingCallListener accumulatingListener = new AccumulatingCallListener(callListener);
                    controllerHolder[0] = SeriesLocationTask.this.imageSet.getLocationService().findSeriesLocations(SeriesLocationTask.this.items, accumulatingListener);
                }
            });
        } catch (InterruptedException e) {
            // The checked exceptions from waiting are wrapped in ViewerException8, so call declares
            // none.
            throw new ViewerException8(e);
        } catch (InvocationTargetException e) {
            throw new ViewerException8(e);
        }

        return controllers[0];
    }
}
