/*
 * Connects an ImageView to cine playback. The playback controller drives the view through the
 * CineView methods, while two listeners send the view's current stack position and frame time back
 * to the controller. setItems turns requested stack positions into image ids and queues loads on a
 * static BoundedExecutor created with a bound of 2 and shared by every presenter; the loads queued
 * by the previous call are cancelled first. apply and reload hold and release one realtime request
 * from the settings registry. createPresenter wires a presenter and a CinePlayer to each other.
 */
package MelvaVo;

import MelvaVo.RealtimeRequestRegistry.RealtimeRequest;
import GuiUtilities.Event.EventListener;

import Viewer.Gui.ViewingArea.ImageView;

import com.google.common.collect.Lists;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.tools.lib.concurrent.BoundedExecutor;
import com.syrobex.tools.lib.concurrent.Cancellable;

import java.util.EventObject;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Adapts an ImageView to CineView for a CinePlaybackController. It also prefetches the images at
 * given stack positions on a shared executor.
 */
public class ImageViewPresenter implements CineView {

    /**
     * Static, so the prefetch tasks of every presenter compete for the same bounded executor.
     */
    private static final BoundedExecutor executor = new BoundedExecutor(2);

    private final ImageView imageView;
    /**
     * Null until setDataSource is called; both listeners return early while it is null.
     */
    private CinePlaybackController handler;
    private final EventListener eventListener;
    private final ImageViewListener imageListener;
    private RealtimeRequest subscription = null;
    /**
     * Tasks queued by the latest setItems call, kept so the next call can cancel them; null before
     * the first call.
     */
    private List pendingTasks;

    public ImageViewPresenter(final ImageView imageView) {
        this.imageView = imageView;
        handler = null;
        // Both listeners are created once and kept in fields so that clearSelection can remove the
        // same instances.
        eventListener = createEventListener();
        imageView.getCurrentObject().addEventListener(ImageViewImageChangedEvent.class, eventListener);
        imageListener = createImageListener();
        imageView.addPaintListener(imageListener);
    }

    @Override public void setDataSource(CinePlaybackController handler) {
        this.handler = handler;
    }

    @Override public void clearSelection() {
        ViewingArea session = getActiveSession();
        if (session != null) {
            session.getContext().removeEventListener(ImageViewImageChangedEvent.class, eventListener);
        }
        imageView.removePaintListener(imageListener);
        if (pendingTasks != null) {
            pendingTasks.clear();
        }
    }

    @Override public boolean isSelectionActive() {
        return imageView.getRenderContext().hasValidImage();
    }

    @Override public boolean isLocked() {
        return imageView.isDisplayable();
    }

    @Override public boolean isReady() {
        return imageView.isRepaintPending();
    }

    @Override public StackPositionIndex getCurrent() {
        return imageView.getRenderContext().getPrimaryImageRef();
    }

    @Override public boolean contains(StackPositionIndex f) {
        return imageView.getViewport().getSortedStack().isValidPosition(f);
    }

    @Override public int getCount() {
        return imageView.getViewport().getSortedStack().size();
    }

    @Override public void selectItem(final StackPositionIndex f) {
        NavigationController.selectFrame(imageView, f);
    }

    @Override public void setRenderer(final ValueSnapshot renderer) {
        imageView.getRenderContext().getOverlay().setAttribute(FrameRateAnnotation.ACTUAL_FRAME_RATE_KEY, renderer);
    }

    /**
     * Passed on as the viewing area's refresh-pending flag; does nothing when the view has no
     * viewing area.
     */
    @Override public void setEnabled(final boolean enabled) {
        if (getActiveSession() != null) {
            getActiveSession().setRefreshPending(enabled);
        }
    }

    @Override public void refresh() {
        imageView.fitImage();
    }

    @Override public void close() {
        imageView.resetTransform();
    }

    @Override public void clearAll() {
        imageView.refreshImage();
    }

    /**
     * Pauses the series views of the viewing area, if there is one.
     */
    @Override public void update() {
        if (getActiveSession() != null) {
            getActiveSession().pauseSeriesViews();
        }
    }

    /**
     * May return null, so each caller checks the result before use.
     */
    private ViewingArea getActiveSession() {
        return imageView.getDataSource().getViewingArea();
    }

    private EventListener createEventListener() {
        return new EventListener() {
            // Sends the primary image's stack position to the controller, only for events from
            // this presenter's own view and only when the view has a valid image.
            @Override public void eventReceived(EventObject evt) {
                if (getListener() == null) {
                    return;
                }
                if (evt.getSource() != getImageView()) {
                    return;
                }
                if (!getImageView().getRenderContext().hasValidImage()) {
                    return;
                }
                int freq = getImageView().getRenderContext().getPrimaryImageRef().getPosition();
                getListener().setFrameIndex(freq);
            }
        };
    }

    private ImageViewListener createImageListener() {
        return new ImageViewListener() {
            // Passes the frame time to the controller as its duration, only when the view is
            // renderable.
            @Override public void onFrameChanged(ImageView view, long time) {
                if (getListener() == null) {
                    return;
                }
                if (view.isRenderable()) {
                    getListener().setDuration(time);
                }
            }

            @Override public void onViewChanged(ImageView view) {
            }
        };
    }

    // Replaces any previous request with a new one from the registry.
    @Override public void apply() {
        RealtimeRequestRegistry hod = DataSourceManager.getInstance().getSettings();
        if (subscription != null) {
            hod.releaseRequest(subscription);
        }
        // Because the old request is released first, each presenter holds at most one request.
        subscription = hod.createRequest();
    }

    /**
     * Releases the held request, if any, and clears the field so a later apply does not release it
     * a second time.
     */
    @Override public void reload() {
        if (subscription != null) {
            DataSourceManager.getInstance().getSettings().releaseRequest(subscription);
        }
        subscription = null;
    }

    /**
     * The presenter and the player refer to each other: the player is built around the presenter
     * and then set as the presenter's data source.
     */
    public static CinePlaybackController createPresenter(ImageView imageview, final boolean muteSound) {
        CineView deviceID = new ImageViewPresenter(imageview);
        CinePlayer atcSlot = new CinePlayer(deviceID, muteSound, new RepeatingTimer(250));
        deviceID.setDataSource(atcSlot);
        return atcSlot;
    }

    /**
     * A position the sorted stack rejects is skipped, so for two positions where only the first is
     * valid, one task is queued. Earlier tasks are cancelled before the new ones start.
     */
    @Override public void setItems(List positions) {
        List ids = Lists.newArrayList();
        ImageIndexer stack = imageView.getViewport().getSortedStack();
        for (Object position : positions) {
            StackPositionIndex f = (StackPositionIndex) position;
            if (!stack.isValidPosition(f)) {
                continue;
            }
            ids.add(stack.getImageAt(f));
        }
        cancelAll(pendingTasks);
        pendingTasks = startTasks(imageView.getDataset(), ids);
    }

    /**
     * Accepts null. It only sets each task's flag, so a task whose run has already begun still
     * completes its load.
     */
    private static void cancelAll(List jobs) {
        if (jobs == null) {
            return;
        }
        for (Object job : jobs) {
            Cancellable task = (Cancellable) job;
            task.cancel();
        }
    }

    /**
     * Each image id gets its own cancellable task, submitted at once; the returned list keeps the
     * order of ids.
     */
    private static List startTasks(ImageSeries dataset, List ids) {
        List jobs = Lists.newArrayList();
        for (Object id1 : ids) {
            ImageId id = (ImageId) id1;
            Runnable runnable = createTask(dataset.getImageData(id));
            CancellableTask cancellable = new CancellableTask(runnable);
            jobs.add(cancellable);
            executor.execute(cancellable);
        }
        return jobs;
    }

    /**
     * Loads the image, then releases it again when getPanX() of its view state is above 0.0.
     */
    private static Runnable createTask(final CachedImage image) {
        return new Runnable() {
            @Override public void run() {
                image.load();
                if (image.getViewState().getPanX() > 0.0) {
                    image.release();
                }
            }
        };
    }

    /**
     * The flag is checked once, at the start of run; a cancel after that point does not stop the
     * wrapped task.
     */
    private static class CancellableTask implements Runnable, Cancellable {
        /**
         * Atomic, so a cancel set from the caller's thread is seen by the executor thread.
         */
        private AtomicBoolean cancelled = new AtomicBoolean(false);
        private final Runnable task;

        public CancellableTask(Runnable runnable) {
            task = runnable;
        }

        @Override public void cancel() {
            cancelled.set(true);
        }

        @Override public void run() {
            if (cancelled.get()) {
                return;
            }
            task.run();
        }
    }

    private CinePlaybackController getListener() {
        return handler;
    }

    private ImageView getImageView() {
        return imageView;
    }
}
