/*
 * Reports whether image loading is ready and whether a given image is loaded.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;

public interface ImageLoadChecker
{

    boolean isReady();

    boolean isLoaded(ImageId imageid);
}
