/*
 * Writes BufferedImages as JPEG or TIFF files, optionally tagging them with a PrintResolution, and
 * reads JPEG files back. Each file operation logs IO failures instead of throwing, and readJpeg
 * returns null. Printing sizes the component to a bitmap of about 300 dpi of the page, capped by
 * the screen's display mode, and lets an OverlayPainter paint into an RGB back buffer. It then
 * draws that buffer onto the printer graphics, which have been moved to the imageable area,
 * shifted below an optional "printed by" line and scaled to fit. The component's size and double
 * buffering are restored afterwards, even if painting throws.
 */
package MelvaVo;

import GuiUtilities.Image.RenderingUtilities;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.rendering.util.RenderingUtils;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageDecoder;
import com.sun.image.codec.jpeg.JPEGImageEncoder;
import com.sun.media.jai.codec.TIFFEncodeParam;
import com.sun.media.jai.codec.TIFFField;
import com.sun.media.jai.codecimpl.TIFFImageEncoder;

import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.Date;

import javax.swing.JComponent;

/**
 * Purpose: provide easy access to useful functions for image processing which may require data structures from multiple libraries
 */
public class ImageUtil {
	/**
	 * Unit codes written into the TIFF resolution-unit field; they are public and not final, so
	 * reassigning them changes what applyTiffResolution writes.
	 */
	public static char RESOLUTION_UNIT_INCH = 2;
	public static char RESOLUTION_UNIT_CM = 3;

	/**
	 * Passes a null resolution, so no density is applied and the encoder's defaults stay.
	 */
	public static void writeJpeg(BufferedImage image, float quality, File targetFile) {
		writeJpegWithResolution(image, quality, targetFile, null);
	}

	/**
	 * Failures are logged only, so a caller cannot tell whether the file was written. The stream
	 * is closed in finally even when encoding fails.
	 */
	public static void writeJpegWithResolution(BufferedImage image, float quality, File targetFile, PrintResolution imageResolution) {
		OutputStream stream= null;
		try {
			stream= new BufferedOutputStream(new FileOutputStream(targetFile));
			JPEGImageEncoder jpegEncoder= JPEGCodec.createJPEGEncoder(stream);
			// Defaults derived from the image itself; resolution is applied before quality.
			JPEGEncodeParam param= JPEGCodec.getDefaultJPEGEncodeParam(image);
			if (imageResolution != null) {
				applyJpegResolution(param, imageResolution);
			}
			// The second argument forces a baseline JPEG.
			param.setQuality(quality, true);
			jpegEncoder.encode(image, param);
		} catch (IOException e) {
			Log.error(e.getMessage());
		} finally {
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (IOException e) {
				Log.error(e.getMessage());
			}
		}

	}

	private static void applyJpegResolution(JPEGEncodeParam param, PrintResolution value) {
		// Any unit other than INCH is written as dots per centimetre.
		param.setDensityUnit(value.getUnit() == LengthUnit.INCH
				? JPEGEncodeParam.DENSITY_UNIT_DOTS_INCH : JPEGEncodeParam.DENSITY_UNIT_DOTS_CM);
		// X density comes from getValue and Y density from getScale.
		param.setXDensity(value.getValue());
		param.setYDensity(value.getScale());
	}

	private static void applyTiffResolution(TIFFEncodeParam param, PrintResolution value) {
		// Same mapping as the JPEG case: anything but INCH is written with the centimetre code.
		char resolutionUnit= value.getUnit() == LengthUnit.INCH
				? RESOLUTION_UNIT_INCH : RESOLUTION_UNIT_CM;
		// Each field holds a single value. The resolutions are rationals with denominator 1, so a
		// value of 300 is stored as 300/1.
		TIFFField unit= new TIFFField(0x128, TIFFField.TIFF_SHORT, 1, new char[] { resolutionUnit });
		TIFFField xres= new TIFFField(0x011A, TIFFField.TIFF_RATIONAL, 1, new long[][] { { value.getValue(), 1 } });
		TIFFField yres= new TIFFField(0x011B, TIFFField.TIFF_RATIONAL, 1, new long[][] { { value.getScale(), 1 } });
		// Replaces any extra fields already on the param.
		param.setExtraFields(new TIFFField[] { unit, xres, yres });
	}

	/**
	 * The compression code goes unchecked into TIFFEncodeParam; IO failures are logged and the
	 * stream is closed in finally.
	 */
	public static void writeTiff(BufferedImage image, File targetFile, int compression, PrintResolution imageResolution) {
		OutputStream stream= null;
		try {
			stream= new BufferedOutputStream(new FileOutputStream(targetFile));
			TIFFEncodeParam param= new TIFFEncodeParam();
			if (imageResolution != null) {
				applyTiffResolution(param, imageResolution);
			}
			param.setCompression(compression);
			TIFFImageEncoder tiffEncoder= new TIFFImageEncoder(stream, param);
			tiffEncoder.encode(image);
		} catch (IOException e) {
			Log.error(e.getMessage());
		} finally {
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (IOException e) {
				Log.error(e.getMessage());
			}
		}
	}



	/**
	 * Returns null after logging when the file is missing or decoding fails; the stream is closed
	 * in both cases.
	 */
	public static BufferedImage readJpeg(String filename) {
		InputStream stream= null;
		try {
			stream= new FileInputStream(filename);
			JPEGImageDecoder jpegDecoder= JPEGCodec.createJPEGDecoder(stream);
			return jpegDecoder.decodeAsBufferedImage();
		} catch (FileNotFoundException fnfe) {
			Log.error(fnfe.getMessage());
		} catch (IOException e) {
			Log.error(e.getMessage());
		} finally {
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (IOException e) {
				Log.error(e.getMessage());
			}
		}
		return null;
	}
	/**
	 * Order matters: the translations are in page units before scale is applied, so the header
	 * offset is not scaled, while everything drawn later is.
	 */
	private static Graphics2D createPrintGraphics(Graphics graphics, PageFormat pageFormat, Dimension dim, String user, boolean printHeader) {
		Graphics2D graphics2D= (Graphics2D)graphics;

		// translate to top left of pageable area to make logical point at 0,0 (taking account of centering/justification)
		graphics2D.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
		// Stays 0 without a header, so scaleForPage gets the full imageable height.
		double printedByHeight= 0;
		if (printHeader) {
			printedByHeight= drawPrintedByFooter(graphics2D, user);
			graphics2D.translate(0, printedByHeight);
		}
		scaleForPage(graphics2D, pageFormat, dim, printedByHeight);

		return graphics2D;
	}

	/**
	 * Page size in points divided by 72 gives inches, and times 300 gives pixels. A 612×792
	 * portrait page becomes 2550×3300, and a 1920×1080 display caps this to 1080×1920.
	 */
	private static Dimension computePrintSize(Graphics2D graphics2D, PageFormat pageFormat) {
		double w= (pageFormat.getWidth() / 72.0);
		double h= (pageFormat.getHeight() / 72.0);

		// print at 300 dpi
		double printWidth= w * 300.0;
		double printHeight= h * 300.0;

		DisplayMode dm= graphics2D.getDeviceConfiguration().getDevice().getDisplayMode();

		int dmWidth;
		int dmHeight;
		// The display's shorter side is taken as the width in portrait and its longer side in
		// landscape, so the cap follows the page shape.
		if (pageFormat.getOrientation() == PageFormat.PORTRAIT) {
			dmWidth= Math.min(dm.getWidth(), dm.getHeight());
			dmHeight= Math.max(dm.getWidth(), dm.getHeight());
		} else {
			dmWidth= Math.max(dm.getWidth(), dm.getHeight());
			dmHeight= Math.min(dm.getWidth(), dm.getHeight());
		}

		// actual print size cannot be larger than what video card can do
		printWidth= Math.min(dmWidth, printWidth);
		printHeight= Math.min(dmHeight, printHeight);

		// Fractions are truncated.
		return new Dimension((int)printWidth, (int)printHeight);
	}

	public static void printComponent(Graphics graphics, final PageFormat pageFormat, final JComponent toPrint, final OverlayPainter overlayPainter,
			String user, boolean printHeader) {
		Dimension dim= computePrintSize((Graphics2D)graphics, pageFormat);
		// Kept so the finally block can restore the component after printing.
		final Dimension oldSize= toPrint.getSize();

		// invalidate and validate redo the layout at the print size before anything is painted.
		toPrint.setSize(dim.width, dim.height);
		toPrint.invalidate();
		toPrint.validate();

		// Double buffering is off while painting to the back buffer and is turned back on in
		// finally.
		RenderingUtilities.setDoubleBuffered(toPrint, false);

		Log.trace("Print (User: " + user + ")");
		Log.trace("   BackBuffer size W=" + dim.width + " H=" + dim.height + " (" + dim.width * dim.height / 1000000 + " MPixels)");
		Log.trace("   PrintHeader=" + printHeader);

		Graphics2D graphics2D= createPrintGraphics(graphics, pageFormat, dim, user, printHeader);
		enableQualityHints(graphics2D);

		// paint into temporary buffered image and then draw that buffer onto the print graphics

		BufferedImage backBuffer= new BufferedImage(dim.width, dim.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D backGraphics= backBuffer.createGraphics();

		enableQualityHints(backGraphics);

		try {
			// The painter draws at bitmap resolution. The buffer is then drawn at 0,0, and the
			// scaled print transform fits it to the page.
			overlayPainter.paint(backGraphics);

			graphics2D.drawImage(backBuffer, 0, 0, null);
		} finally {
			// Runs even if painting throws. Only backGraphics is disposed here, because the print
			// graphics belong to the caller.
			RenderingUtilities.setDoubleBuffered(toPrint, true);

			// reset back to original size of the component
			toPrint.setSize(oldSize.width, oldSize.height);
			toPrint.invalidate();
			toPrint.validate();

			backGraphics.dispose();
		}
	}

	private static void enableQualityHints(Graphics2D graphics2D) {
		// apply quality hints
		RenderingHints hints= graphics2D.getRenderingHints();
		hints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		hints.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		hints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		hints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		hints.put(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);
		graphics2D.setRenderingHints(hints);
		RenderingUtils.setSynchronousRendering(graphics2D, true);
	}

	/**
	 * Builds a fresh viewport from the sample view's render context and asks the delegate to
	 * create a view for the layout's selected grid element.
	 */
	public static ImageView renderView(ImageView sampleView, ToolContext helpTopic) {
		ViewingAreaDelegate toolState= helpTopic.getViewerState();
		ViewingArea imageLayout= helpTopic.getImageLayout();
		ImageViewport slot= new ImageViewport(sampleView.getRenderContext());
		return toolState.createViewForSlot(imageLayout.getSelectedGridElement(), slot, 0);
	}

	private static double drawPrintedByFooter(Graphics2D graphics2D, String user) {
		// print by user/datetime in top left hand corner
		Font font= new Font("Arial", Font.PLAIN, 8);
		graphics2D.setFont(font);
		// The header reserves twice one line's height, and the text baseline sits at that height;
		// a height of 10 reserves 20 units.
		int height= (int)font.getMaxCharBounds(graphics2D.getFontRenderContext()).getHeight();
		double printedByHeight= height * 2;
		// The localized pattern receives the user as argument 0 and the current date and time as
		// argument 1.
		graphics2D.drawString(MessageFormat.format(Messages.localize("ImageUtil.PrintedBy.Message"), user, new Date()), 0, height);
		return printedByHeight;
	}

	private static void scaleForPage(Graphics2D graphics2D, PageFormat pageFormat, Dimension dim, double printedByHeight) {
		double pageWidth= pageFormat.getImageableWidth();
		double pageHeight= pageFormat.getImageableHeight();

		// A dimension below 1 gets scale 1, which avoids dividing by zero.
		double scale1= dim.getWidth() < 1 ? 1.0 : (pageWidth) / dim.getWidth();
		double scale2= dim.getHeight() < 1 ? 1.0 : (pageHeight - printedByHeight) / dim.getHeight();

		// The smaller factor keeps the aspect ratio. A 468×648 imageable area, a 1080×1920 bitmap
		// and a 20-unit header give 0.433 and 0.327, so 0.327 is used.
		double scale= Math.min(scale1, scale2);

		graphics2D.scale(scale, scale);
	}
}
