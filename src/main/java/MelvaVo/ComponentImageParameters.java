/*
 * Image parameters whose component count and pixel value transform are read from the FilterKind
 * source on each call, not from the image grid. The padding value range is reported as null.
 */
package MelvaVo;

import com.syrobex.lib.imaging.transform.ImageGrid;
import com.syrobex.lib.imaging.transform.Transform1D;
import com.syrobex.lib.imaging.transform.TransformException;
import com.syrobex.lib.rendering.ImageParameters;

public final class ComponentImageParameters extends ImageParameters {
	private final FilterKind source;

	public ComponentImageParameters(ImageGrid imageGrid,
			ImagePixelRangeInfo pixelRangeInfo,
			double windowWidth,
			FilterKind source) {
		super(imageGrid, pixelRangeInfo, windowWidth);
		this.source = source;
	}

	@Override
	public int getNumberOfComponents() {
		return source.getComponentCount();
	}

	@Override
	public Transform1D getPixelValueTransform() throws TransformException {
		// Any TransformException raised by the source's reslice settings passes through to the
		// caller.
		return source.getResliceSettings().getPixelTransform();
	}

	@Override
	public ImagePixelRangeInfo getPixelPaddingValueRange() {
		return null;
	}
}
