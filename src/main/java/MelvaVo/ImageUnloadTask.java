/*
 * Unloads one image, removes its key from the outstanding requests, and then picks the streaming
 * state's next step.
 */
package MelvaVo;

import com.google.common.collect.ImmutableSet;
import com.syrobex.lib.imaging.ImageId;

public class ImageUnloadTask implements Runnable
{
    public final ImageId imageId;
    public final CompletionCallback completionHandler;
    public final ImageLoadCallback blah;

    public ImageUnloadTask(ImageLoadCallback blah, ImageId imageId, CompletionCallback completionHandler)
    {
        this.blah = blah;
        this.imageId = imageId;
        this.completionHandler = completionHandler;
    }

    @Override
    public void run()
    {
        // imageId must have an entry in the image-to-group map, because the key it maps to
        // supplies the ImageKey used for the request bookkeeping.
        MammographyImageKey key = (MammographyImageKey)ImageStreamingState.getImageToGroup(blah.streamingState).get(imageId);
        ImageKey imageKey = key.getImageId();
        ImageLoadCallback.unloadImage(blah, key, imageId, completionHandler);
        ImageStreamingState.getRequestedImages(blah.streamingState).remove(imageKey);
        // If the id is still current and this was the last outstanding request, a dirty state is
        // cleared and a disconnect is scheduled, and otherwise a refresh is triggered. While other
        // requests are still pending, nothing more happens.
        if (ImageStreamingState.getCurrentImageId(blah.streamingState, imageKey).equals(imageId))
        {
            if (ImageStreamingState.getRequestedImages(blah.streamingState).isEmpty())
            {
                if (ImageStreamingState.isDirty(blah.streamingState))
                {
                    ImageStreamingState.setDirty(blah.streamingState, false);
                    ImageStreamingState.scheduleDisconnect(blah.streamingState);
                }
                else
                {
                    ImageStreamingState.triggerRefresh(blah.streamingState);
                }
            }
        }
        else
        {
            // The current image changed in the meantime; request it again.
            blah.streamingState.sendImageRequest(ImmutableSet.of(imageKey));
        }
    }
}
