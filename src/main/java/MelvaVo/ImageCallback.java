package MelvaVo;

import com.syrobex.lib.imaging.ImageId;

/**
 * Callback that receives a ViewStateHolder of images. Each image id arrives through onImage, and
 * onDone signals the end of the stream.
 */
public interface ImageCallback {
   void accept(ViewStateHolder images);

    void onImage(final ImageId imageId);
    
    void onDone();
}
