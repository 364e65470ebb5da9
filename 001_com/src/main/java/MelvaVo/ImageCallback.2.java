package MelvaVo;

import com.syrobex.lib.imaging.ImageId;

/**
 * Each image id arrives through onImage, and onDone signals the end of the stream.
 */
public interface ImageCallback
{
    void onImage(final ImageId p0);
    
    void onDone();
}
