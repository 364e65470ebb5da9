/*
 * Replacement for JAI, javax.media.jai (not served on Maven Central), written over java.awt.image:
 * only the members the project calls. Every image is a single tile.
 */
package javax.media.jai;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Vector;

/** A rendered image laid out as one tile covering its bounds. */
public abstract class PlanarImage implements RenderedImage {
	protected int minX;
	protected int minY;
	protected int width;
	protected int height;
	protected int tileGridXOffset;
	protected int tileGridYOffset;
	protected int tileWidth;
	protected int tileHeight;
	protected SampleModel sampleModel;
	protected ColorModel colorModel;

	public PlanarImage() {
	}

	/**
	 * Takes the bounds, sample and colour model from the layout, or else from the given image; the
	 * sample model is sized to the bounds.
	 */
	protected void setImageLayout(ImageLayout layout, RenderedImage defaults) {
		if (layout == null) {
			layout = new ImageLayout();
		}
		minX = layout.mMinX != null ? layout.mMinX.intValue() : defaults.getMinX();
		minY = layout.mMinY != null ? layout.mMinY.intValue() : defaults.getMinY();
		width = layout.mWidth != null ? layout.mWidth.intValue() : defaults.getWidth();
		height = layout.mHeight != null ? layout.mHeight.intValue() : defaults.getHeight();
		SampleModel model = layout.mSampleModel != null ? layout.mSampleModel : defaults.getSampleModel();
		sampleModel = model.createCompatibleSampleModel(Math.max(width, 1), Math.max(height, 1));
		colorModel = layout.mColorModel != null ? layout.mColorModel : defaults.getColorModel();
		tileGridXOffset = minX;
		tileGridYOffset = minY;
		tileWidth = Math.max(width, 1);
		tileHeight = Math.max(height, 1);
	}

	public static PlanarImage wrapRenderedImage(RenderedImage image) {
		if (image instanceof PlanarImage) {
			return (PlanarImage) image;
		}
		// The source's data is copied once here, so later changes to the source are not seen;
		// JAI's wrapper reads the source on each call.
		return wrapRaster(image.getData(), image.getColorModel());
	}

	/** An image holding the given raster, at the raster's place. */
	static PlanarImage wrapRaster(final Raster raster, ColorModel colorModel) {
		PlanarImage image = new PlanarImage() {
			public Raster getTile(int tileX, int tileY) {
				return raster;
			}
		};
		image.minX = raster.getMinX();
		image.minY = raster.getMinY();
		image.width = raster.getWidth();
		image.height = raster.getHeight();
		image.sampleModel = raster.getSampleModel();
		image.colorModel = colorModel;
		image.tileGridXOffset = image.minX;
		image.tileGridYOffset = image.minY;
		image.tileWidth = Math.max(image.width, 1);
		image.tileHeight = Math.max(image.height, 1);
		return image;
	}

	public Rectangle getBounds() {
		return new Rectangle(minX, minY, width, height);
	}

	public int tileXToX(int tileX) {
		return tileX * tileWidth + tileGridXOffset;
	}

	public int tileYToY(int tileY) {
		return tileY * tileHeight + tileGridYOffset;
	}

	public boolean overlapsMultipleTiles(Rectangle rect) {
		return false;
	}

	public WritableRaster createWritableRaster(SampleModel model, Point location) {
		return Raster.createWritableRaster(model, location);
	}

	/** A copy of the region, which must lie in the bounds. */
	public Raster getData(Rectangle region) {
		// A null region throws here, where JAI returns the whole image.
		WritableRaster data = Raster.createWritableRaster(sampleModel.createCompatibleSampleModel(
				Math.max(region.width, 1), Math.max(region.height, 1)), region.getLocation());
		data.setRect(getTile(0, 0));
		return data;
	}

	public Raster getData() {
		return getData(getBounds());
	}

	/** A copy of the region; the part outside the bounds is filled by the extender. */
	public Raster getExtendedData(Rectangle region, BorderExtender extender) {
		WritableRaster data = (WritableRaster) getData(region);
		if (extender != null) {
			extender.extend(data, this);
		}
		return data;
	}

	public WritableRaster copyData(WritableRaster raster) {
		if (raster == null) {
			raster = (WritableRaster) getData();
		} else {
			raster.setRect(getTile(0, 0));
		}
		return raster;
	}

	/** Releases what the image holds; it stays usable. */
	public void dispose() {
	}

	public Vector getSources() {
		return null;
	}

	public Object getProperty(String name) {
		return Image.UndefinedProperty;
	}

	public String[] getPropertyNames() {
		return null;
	}

	public ColorModel getColorModel() {
		return colorModel;
	}

	public SampleModel getSampleModel() {
		return sampleModel;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getMinX() {
		return minX;
	}

	public int getMinY() {
		return minY;
	}

	public int getNumXTiles() {
		return 1;
	}

	public int getNumYTiles() {
		return 1;
	}

	public int getMinTileX() {
		return 0;
	}

	public int getMinTileY() {
		return 0;
	}

	public int getTileWidth() {
		return tileWidth;
	}

	public int getTileHeight() {
		return tileHeight;
	}

	public int getTileGridXOffset() {
		return tileGridXOffset;
	}

	public int getTileGridYOffset() {
		return tileGridYOffset;
	}
}
