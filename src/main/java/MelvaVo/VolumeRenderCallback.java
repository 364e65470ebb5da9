/*
 * Callback through which settings such as filter type, scale, image planes, interactivity and
 * layout are pushed to a volume rendering view. NONE is a do-nothing implementation that callers
 * can pass when no renderer is attached.
 */
package MelvaVo;

import Viewer.Layout.Grid;

import com.syrobex.viewer.advancedvisualization.ui.ImagePlanes;
import com.syrobex.volumerendering.lib.client.VolumeRenderParameters;

public interface VolumeRenderCallback
{
    /**
     * Every method is empty, so calls on NONE have no effect and never throw.
     */
    VolumeRenderCallback NONE = new VolumeRenderCallback()
    {
        @Override
        public void setInteractive(boolean interactive)
        {
        }

        @Override
        public void setScale(Double scale)
        {
        }

        @Override
        public void applyLayout(LayoutMode mode, Grid monitor)
        {
        }

        @Override
        public void reset()
        {
        }

        @Override
        public void setImagePlanes(ImagePlanes imagePlanes)
        {
        }

        @Override
        public void setFilterType(VolumeRenderParameters.FilterType filterType)
        {
        }
    };

    void setFilterType(VolumeRenderParameters.FilterType filterType);

    void setScale(Double scale);

    void setImagePlanes(ImagePlanes imagePlanes);

    void reset();

    void setInteractive(boolean interactive);

    void applyLayout(LayoutMode mode, Grid monitor);
}
