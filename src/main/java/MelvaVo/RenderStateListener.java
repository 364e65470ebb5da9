/*
 * Callbacks for changes to a render state: reset, image planes, transfer function, grid with its
 * layout mode, and enabled state.
 */
package MelvaVo;

import Viewer.Layout.Grid;

import com.syrobex.viewer.advancedvisualization.ui.ImagePlanes;
import com.syrobex.volumerendering.lib.client.View3DTransferFunction;

public interface RenderStateListener {
    void onReset();

    void onImagePlanesChanged(ImagePlanes newImagePlanes);

    void onTransferFunctionChanged(View3DTransferFunction newTransferFunction);

    void onGridChanged(LayoutMode layoutMode, Grid grid);

    void onEnabledChanged(boolean isEnabled);

    /**
     * Ignores every callback, for places where a listener is required but nothing needs to react.
     */
    RenderStateListener NO_OP = new RenderStateListener() {

	@Override
	public void onReset() {
	}

	@Override
	public void onTransferFunctionChanged(View3DTransferFunction newTransferFunction) {
	}

	@Override
	public void onImagePlanesChanged(ImagePlanes newImagePlanes) {
	}

	@Override
	public void onGridChanged(LayoutMode layoutMode, Grid grid) {
	}

	@Override
	public void onEnabledChanged(boolean isEnabled) {
	}

    };
}
