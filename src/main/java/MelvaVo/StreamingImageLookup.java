/*
 * Looks up the incoming streaming image for an image id.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.waveletclient.IncomingStreamingImage;

public interface StreamingImageLookup {
    IncomingStreamingImage getImage(final ImageId imageId);
}
