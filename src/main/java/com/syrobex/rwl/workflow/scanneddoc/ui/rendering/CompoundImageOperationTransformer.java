/*
 * Applies a list of image operations in list order, feeding each operation's output into the next
 * one, with every operation forced to one rendering quality. The list reference is stored as
 * given, and an empty list returns the input image unchanged.
 */
package com.syrobex.rwl.workflow.scanneddoc.ui.rendering;

import com.syrobex.rwl.workflow.scanneddoc.ui.rendering.ImageOperation.RenderingQuality;

import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.List;

public class CompoundImageOperationTransformer implements ImageTransformer
{

    private final List m_imageOperationList;
    private final RenderingQuality m_renderingQuality;

    public CompoundImageOperationTransformer(List imageOperationList, RenderingQuality renderingQuality)
    {
        super();
        m_imageOperationList = imageOperationList;
        m_renderingQuality = renderingQuality;
    }

    @Override
    public BufferedImage transformImage(BufferedImage image)
    {
        BufferedImage result = image;

        for (Iterator it = m_imageOperationList.iterator(); it.hasNext();)
        {
            ImageOperation op = (ImageOperation) it.next();
            // Overwrites the operation's own quality before it runs, and the new value stays on
            // the operation after this call.
            op.setRenderingQuality(m_renderingQuality);
            result = op.transformImage(result);
        }

        return result;
    }

}
