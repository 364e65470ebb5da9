/*
 * Feeds pixel rows from an ImagePixelSource into JAI as a sourceless image whose tiles are filled
 * on demand. The static factory derives an interleaved sample model and an opaque gray or sRGB
 * colour model from the source's width, height and samples per pixel, using 8-bit or 16-bit
 * samples, and chooses rendering hints that point tiles at a dedicated tile cache, the JAI default
 * or no cache entry. computeRect reads each requested row between beginPixelAccess and
 * endPixelAccess, pads the parts outside the image with zeros, and writes straight into the
 * destination's data buffer. For 3-sample data it stores samples in BGR order, and for byte data
 * it clamps each sample to 255. setupTileCache has to run before createBufferOpImage for the
 * dedicated cache to be picked up.
 */
package com.syrobex.lib.rendering.jai;

import com.syrobex.lib.rendering.ImagePixelSource;

import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferUShort;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Map;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.SourcelessOpImage;
import javax.media.jai.TileCache;

public class ImageBufferOpImage extends SourcelessOpImage {
    /**
     * Shared by all instances; it stays null until setupTileCache runs, and while it is null
     * createRenderingHints returns the JAI default hints unchanged.
     */
    private static TileCache mOpImageTileCache = null; // Set to null to use the JAI default
    
    private static final int SHORT_BIT_DEPTH = 16;
    private static final int BYTE_BIT_DEPTH = 8;
    /**
     * Upper bound applied when 16-bit samples are packed into bytes; larger values are clamped,
     * not scaled.
     */
    private static final short UBYTE_MAX = 255;
    private final ImagePixelSource mImagePixelSource;

    public static ImageBufferOpImage createBufferOpImage(ImagePixelSource imagePixelSource, boolean byteData,
	    boolean useTileCache) {
	int width = imagePixelSource.getImageWidth();
	int height = imagePixelSource.getImageHeight();
	int samplePerPixel = imagePixelSource.getImageSamplesPerPixel();
	int pixelStride = samplePerPixel;
	// Rows are packed with no padding; for example, width 512 with 3 samples gives a scanline
	// stride of 1536 elements.
	int scanlineStride = width * pixelStride;

	int dataType = byteData ? DataBuffer.TYPE_BYTE : DataBuffer.TYPE_USHORT;

	int bitDepth = byteData ? BYTE_BIT_DEPTH : SHORT_BIT_DEPTH;

	int[] bitDepths = new int[samplePerPixel];
	int[] bandOffsets = new int[samplePerPixel];

	for (int i = 0; i < samplePerPixel; i++) {
	    bitDepths[i] = bitDepth;
	    // Band offsets run in reverse, so 3 samples give {2,1,0}: band 0 sits last in each pixel,
	    // which is why both writers store pixels in BGR order. One sample gives {0}.
	    bandOffsets[i] = samplePerPixel - i - 1;
	}

	// Only exactly one sample per pixel maps to gray; every other count is given sRGB, with no
	// alpha and no premultiplication.
	int colorSpaceType = (samplePerPixel == 1) ? ColorSpace.CS_GRAY : ColorSpace.CS_sRGB;

	ColorSpace colorSpace = ColorSpace.getInstance(colorSpaceType);
	ColorModel colorModel = new ComponentColorModel(colorSpace, bitDepths, false, false, Transparency.OPAQUE, dataType);
	SampleModel sampleModel = new PixelInterleavedSampleModel(dataType, width, height, pixelStride,
		scanlineStride, bandOffsets);

	ImageLayout layout = new ImageLayout();
	layout.setColorModel(colorModel);

	// The layout carries only the colour model; the sample model goes to the constructor
	// separately and fixes the image bounds.
	return new ImageBufferOpImage(layout, createRenderingHints(useTileCache), sampleModel, imagePixelSource);
    }

    public static void setupTileCache(long maxMemCapacity) {
	// Replaces any earlier cache; only images created after this call pick it up, because hints
	// are built inside createBufferOpImage.
	mOpImageTileCache = JAI.createTileCache(maxMemCapacity);
    }

    private static RenderingHints createRenderingHints(boolean useTileCache) {
	RenderingHints renderingHints = new RenderingHints((Map) JAI.getDefaultInstance().getRenderingHints());
	if (mOpImageTileCache == null) {
	    // Use JAI default cache
	    return renderingHints;
	}

	// Enforce use of control OR default JAI cache
	if (useTileCache) {
	    // With a dedicated cache configured, true routes this image's tiles to it, while false
	    // drops the tile cache hint copied from the JAI defaults.
	    renderingHints.put(JAI.KEY_TILE_CACHE, mOpImageTileCache);
	} else {
	    renderingHints.remove(JAI.KEY_TILE_CACHE);
	}
	return renderingHints;
    }

    private ImageBufferOpImage(ImageLayout imageLayout, Map configuration, SampleModel sampleModel,
	    ImagePixelSource imagePixelSource) {
	// The image origin is (0,0) and its size equals the sample model's, which the factory sets to
	// the source's width and height.
	super(imageLayout, configuration, sampleModel, 0, 0, sampleModel.getWidth(), sampleModel.getHeight());

	mImagePixelSource = imagePixelSource;
    }
    
    // ---------------------------------------------------------------- 
    // OpImage overrides

    public void computeRect(PlanarImage[] sources, WritableRaster dest, Rectangle destRect) {
	int x0 = (int) Math.round(destRect.getMinX());
	// x1 and y1 are inclusive last indices; for example, a rectangle at x 10 with width 4 gives x0
	// 10 and x1 13.
	int x1 = (int) Math.round(destRect.getMaxX() - 1);
	int y0 = (int) Math.round(destRect.getMinY());
	int y1 = (int) Math.round(destRect.getMaxY() - 1);

	// Skip empty rectangles.
	if (x1 < x0 || y1 < y0) {
	    return;
	}

	// Compute useful intersection
	int imageWidth = mImagePixelSource.getImageWidth();
	int imageHeight = mImagePixelSource.getImageHeight();
	// Clamping the upper ends to -1 and size-1 makes a rectangle that misses the image give iwidth
	// <= 0. For example, with image width 100 and columns 96..103: ix0 96, ix1 99, iwidth 4 and
	// width 8, so 4 pixels are read and columns 100..103 are filled with zeros.
	int ix0 = clamp(x0, 0, imageWidth);
	int ix1 = clamp(x1, -1, imageWidth-1);
	int iy0 = clamp(y0, 0, imageHeight);
	int iy1 = clamp(y1, -1, imageHeight-1);

	int iwidth = ix1 - ix0 + 1;
	int width  = x1  - x0  + 1;
	
	// Sized for a full destination row and reused for every row; the source's pixels fill only the
	// first iwidth pixels of it.
	short[] rowPixels = new short[width * mImagePixelSource.getImageSamplesPerPixel()];
	short[] zeroRowPixels = new short[rowPixels.length];
	zeroBuffer(zeroRowPixels);
	    
	try {
	    // All source reads happen between begin and end; the finally block runs endPixelAccess
	    // even if a read or a write throws.
	    mImagePixelSource.beginPixelAccess();
	    
	    for (int y = y0; y <= y1; y++) {
		// Rows above or below the image, and rectangles lying wholly to its left or right, are
		// written entirely as zeros.
		if (y < iy0 || y > iy1 || iwidth <= 0) {
		    setRasterRowPixels(dest, x0, y, width, zeroRowPixels);
		    continue;
		}
	    
		mImagePixelSource.getImageRowPixels(y, ix0, iwidth, rowPixels);
		setRasterRowPixels(dest, ix0, y, iwidth, rowPixels);
	
		if (ix0 > x0) {
		    // Fill in with black
		    setRasterRowPixels(dest, x0, y, ix0-x0, zeroRowPixels);
		}
		if (ix1 < x1) {
		    // Fill in with black
		    setRasterRowPixels(dest, ix1+1, y, x1-ix1, zeroRowPixels);
		}
	    }
	} finally {
	    mImagePixelSource.endPixelAccess();
	}
    }

    /**
     * Finds the element offset of (x,y) in the raster's backing array, allowing for the sample
     * model translation of child rasters, then dispatches on data type. For example, with no
     * translation, pixel stride 3 and scanline stride 1536, x 10 and y 2 give 30 + 3072 = 3102.
     */
    private static void setRasterRowPixels(WritableRaster raster, int x, int y, int length, short[] pixels) {
        PixelInterleavedSampleModel sampleModel = (PixelInterleavedSampleModel)raster.getSampleModel();
        int translationAdjX = x - raster.getSampleModelTranslateX();
        int translationAdjY = y - raster.getSampleModelTranslateY();
        int offset = translationAdjX * sampleModel.getPixelStride() + (translationAdjY * sampleModel.getScanlineStride());

        if(sampleModel.getDataType() == DataBuffer.TYPE_USHORT) {
            setRasterRowPixelsShort(raster, offset, length, pixels);
        } else if (sampleModel.getDataType() == DataBuffer.TYPE_BYTE) {
            setRasterRowPixelsByte(raster, offset, length, pixels);
        } else {
            // Only USHORT and BYTE, the two types createBufferOpImage builds, are handled.
            throw new IllegalArgumentException("Unsupported data type for image rendering " +
                    sampleModel.getDataType());
        }
    }

    private static void setRasterRowPixelsShort(WritableRaster raster, int offset, int length, short[] pixels) {
        PixelInterleavedSampleModel sampleModel = (PixelInterleavedSampleModel)raster.getSampleModel();
        // From here on, length counts samples instead of pixels.
        length *= sampleModel.getPixelStride();
        
        // The swap happens in place in the caller's array, so its pixels hold BGR afterwards;
        // computeRect fetches each row fresh, and the zero row is unaffected by a swap.
        if ( sampleModel.getPixelStride() == 3 ) {
            //
            // Short DICOM images are in RGB order, while JAI is in BGR order.
            //
            convertRgbToBgr(pixels, length/3);
        }
        
        // Writes straight into the backing array, so 16-bit samples need no per-sample conversion.
        System.arraycopy(pixels, 0, ((DataBufferUShort)raster.getDataBuffer()).getData(), offset, length);
    }

    private static void setRasterRowPixelsByte(WritableRaster raster, int offset, int length, short[] pixels) {
        int pixelStride = ((PixelInterleavedSampleModel)raster.getSampleModel()).getPixelStride();
        length *= pixelStride;
        
        byte[] byteArray = ((DataBufferByte)raster.getDataBuffer()).getData();
        
        if (pixelStride == 3) {
            for (int i = 0; i < length; i += 3) {
                int destIdx = offset+i;
                // The mask reads each short as unsigned, so 0xFFFF becomes 65535 instead of -1 and
                // then clamps to 255; 300 also becomes 255, while 200 stays 200.
                int red = pixels[i] & USHORT_TO_INT;
                int green = pixels[i+1] & USHORT_TO_INT;
                int blue = pixels[i+2] & USHORT_TO_INT;

                if (red > UBYTE_MAX) {
                    red = UBYTE_MAX;
                }

                if (green > UBYTE_MAX) {
                    green = UBYTE_MAX;
                }

                if (blue > UBYTE_MAX) {
                    blue = UBYTE_MAX;
                }

                // Samples are written in reverse to match band offsets {2,1,0}; unlike the short
                // path, the caller's array is left unchanged.
                byteArray[destIdx] = (byte) blue;
                byteArray[destIdx+1] = (byte) green;
                byteArray[destIdx+2] = (byte) red;
            }
        } else {
            for (int i = 0; i < length; i++) {
                int pixel = pixels[i] & USHORT_TO_INT;
                if (pixel > UBYTE_MAX) {
                    pixel = UBYTE_MAX;
                }

                byteArray[offset + i] = (byte) pixel;
            }
        }        
    }

    /**
     * Mask that turns a signed short into its unsigned value, 0..65535.
     */
    private static final int USHORT_TO_INT = 0xFFFF;
    /**
     * Swaps the first and third sample of each 3-sample pixel in place; the array needs at least 3
     * * numPixels entries.
     */
    public static void convertRgbToBgr(short[] pixels, int numPixels) {
        for (int i = 0, j = 0; i < numPixels; i++, j+=3) {
            short tmp = pixels[j];
            pixels[j] = pixels[j+2];
            pixels[j+2] = tmp;
        }
    }

    /**
     * Assumes x0 <= x1. With image width 0, computeRect's calls give ix0 0 and ix1 -1, so iwidth
     * is 0 and the whole area is zero-filled.
     */
    private static int clamp(int x, int x0, int x1) {
	if (x < x0) {
	    return x0;
	}
	if (x > x1) {
	    return x1;
	}
	return x;
    }
    
    private static void zeroBuffer(short[] buffer) {
        for(int i = 0; i < buffer.length; i++) {
            buffer[i] = 0;
        }
    }
}
