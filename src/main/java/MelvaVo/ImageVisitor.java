/*
 * Callback run once per image id by ImageSeriesUtils.forEachImage.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;

public interface ImageVisitor
{
    void visit(final ImageId imageId);
}
