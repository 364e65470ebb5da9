/*
 * Relays image-dispatch events to an ImageCallback: each viewed image goes to onImage with its id,
 * and the all-viewed signal goes to onDone. Both pass their work to
 * EventQueueUtilities.invokeNowOrLater and test the cancelled flag inside the runnable, when it
 * runs, so a cancel made before then stops the callback. Error, viewed and image-complete
 * notifications are ignored.
 */
package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.lib.imaging.ImageId;

public class ImageEventListener implements ImageEventDispatcherListener
{
    private final ImageCallback callback;
    private boolean cancelled;
    
    public ImageEventListener(final ImageCallback callback) {
        this.cancelled = false;
        this.callback = callback;
    }
    
    @Override
    public void onViewEvent(final ImageEvent event) {
        EventQueueUtilities.invokeNowOrLater(new Runnable() {
            @Override
            public void run() {
                if (isCancelled(ImageEventListener.this)) {
                    return;
                }
                getCallback(ImageEventListener.this).onImage(event.getImageId());
            }
        });
    }
    
    @Override
    public void areAllImagesViewed() {
        EventQueueUtilities.invokeNowOrLater(new Runnable() {
            @Override
            public void run() {
                if (isCancelled(ImageEventListener.this)) {
                    return;
                }
                getCallback(ImageEventListener.this).onDone();
            }
        });
    }
    
    @Override
    public void onError(final Throwable e) {
    }
    
    /**
     * Calls ensureEventDispatcherThread before setting the flag. The flag is never cleared
     * afterwards, so every later event is dropped.
     */
    public void cancel() {
        EventQueueUtilities.ensureEventDispatcherThread();
        this.cancelled = true;
    }
    
    @Override
    public void isViewed() {
    }
    
    @Override
    public void isImageComplete(final ImageId id) {
    }
    
    public static boolean isCancelled(final ImageEventListener imageEventListener) {
        return imageEventListener.cancelled;
    }
    
    public static ImageCallback getCallback(final ImageEventListener imageEventListener) {
        return imageEventListener.callback;
    }
}
