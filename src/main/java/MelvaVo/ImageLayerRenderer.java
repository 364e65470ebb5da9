/*
 * Produces overlay objects for given image parameters and scale, and copies itself.
 */
package MelvaVo;

import com.syrobex.lib.rendering.ImageParameters;

import java.util.List;

public interface ImageLayerRenderer {
   List renderOverlays(ImageParameters parameters, double scale);

   ImageLayerRenderer copy();
}
