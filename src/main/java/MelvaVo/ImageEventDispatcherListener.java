/*
 * Callbacks for view events, errors, viewed state and completion of single images.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;

public interface ImageEventDispatcherListener {

    void onViewEvent(ImageEvent imageEvent);

    void isViewed();

    void onError(Throwable error);

    void areAllImagesViewed();

    void isImageComplete(ImageId iImageId);

}
