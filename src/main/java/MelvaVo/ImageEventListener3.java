package MelvaVo;

import com.syrobex.lib.imaging.ImageId;

/**
 * Callbacks for view events, errors and image completion.
 */
public interface ImageEventListener3 {

    void onViewEvent(ImageEvent imageEvent);

    void isViewed();

    void onError(Throwable error);

    void areAllImagesViewed();

    void isImageComplete(ImageId iImageId);

}
