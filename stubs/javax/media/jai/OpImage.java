/*
 * Replacement for JAI, javax.media.jai (not served on Maven Central), written over java.awt.image:
 * only the members the project calls. Every image is a single tile.
 */
package javax.media.jai;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.Map;
import java.util.Vector;

/**
 * An image computed from its sources: its tile is computed on first use and kept until the image
 * is disposed.
 */
public abstract class OpImage extends PlanarImage {
	protected Vector sources;
	protected boolean cobbleSources;
	private Raster mTile;

	public OpImage(Vector sources, ImageLayout layout, Map configuration, boolean cobbleSources) {
		this.sources = new Vector();
		if (sources != null) {
			for (Object source : sources) {
				this.sources.add(PlanarImage.wrapRenderedImage((RenderedImage) source));
			}
		}
		this.cobbleSources = cobbleSources;
		if (!this.sources.isEmpty()) {
			setImageLayout(layout, getSourceImage(0));
		}
	}

	protected static Vector vectorize(RenderedImage image) {
		Vector vector = new Vector(1);
		vector.add(image);
		return vector;
	}

	public PlanarImage getSourceImage(int index) {
		return (PlanarImage) sources.get(index);
	}

	public Vector getSources() {
		return sources;
	}

	public synchronized Raster getTile(int tileX, int tileY) {
		// The first tile computed is returned for any indices and bypasses the tile cache, where
		// JAI caches tiles per index.
		if (mTile == null) {
			mTile = computeTile(tileX, tileY);
		}
		return mTile;
	}

	/** Computes the tile from the source regions that map onto it. */
	public Raster computeTile(int tileX, int tileY) {
		WritableRaster dest = createWritableRaster(sampleModel, new Point(tileXToX(tileX), tileYToY(tileY)));
		Rectangle destRect = dest.getBounds().intersection(getBounds());
		Raster[] sourceData = new Raster[sources.size()];
		for (int i = 0; i < sourceData.length; i++) {
			Rectangle sourceRect = mapDestRect(destRect, i).intersection(getSourceImage(i).getBounds());
			sourceData[i] = getSourceImage(i).getData(sourceRect);
		}
		computeRect(sourceData, dest, destRect);
		return dest;
	}

	protected void computeRect(Raster[] sources, WritableRaster dest, Rectangle destRect) {
		throw new UnsupportedOperationException(getClass().getName() + " computes no rectangles from rasters");
	}

	protected void computeRect(PlanarImage[] sources, WritableRaster dest, Rectangle destRect) {
		throw new UnsupportedOperationException(getClass().getName() + " computes no rectangles from images");
	}

	public abstract Rectangle mapDestRect(Rectangle destRect, int sourceIndex);

	/** Hands back a source raster that is no longer used. */
	public void recycleTile(Raster tile) {
	}

	public synchronized void dispose() {
		mTile = null;
	}
}
