package MelvaVo;

import com.syrobex.lib.waveletclient.IncomingStreamingImage;

/**
 * Called for each streaming update of an image.
 */
public interface ImageUpdateFilter {
    /**
     * Handles an update for the given streaming image.
     *
     * @param streamingImage the incoming image
     */
    boolean accept(IncomingStreamingImage streamingImage);
}
