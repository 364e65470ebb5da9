/*
 * Renders a 4 by 2 synthetic image, described by an XML series header and fed by PIXELS, into a 40
 * by 20 panel. It samples single pixels to check the window, the rescale, the kept aspect and the
 * inverted MONOCHROME1 display. render builds the accessor, colour map, image parameters and
 * renderer in turn, since each step needs the one before, then draws onto an RGB image.
 */
package com.syrobex.lib.rendering;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.common.collect.ImmutableList;
import com.syrobex.lib.dicomtools.ImageDicomValueAccessor;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.WindowLevel;
import com.syrobex.lib.j2cprotocol.XmlSeriesHeader;
import com.syrobex.lib.rendering.util.RenderingDicomUtils;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class ImageRendererTest {

    /** A 4 by 2 image: the top row runs 0, 100, 200, 300 and the bottom row 400 to 700. */
    private static final String HEADER = "<SERIESHEADER><SERIES><INSTANCEUID>1.2</INSTANCEUID><MODALITY>CT</MODALITY></SERIES>"
        + "<IMAGE><INSTANCEUID>1.2.1</INSTANCEUID><FRAMENUMBER>0</FRAMENUMBER><PIXELVALUESHIFT>0</PIXELVALUESHIFT>"
        + "<ROWS>2</ROWS><COLUMNS>4</COLUMNS><SAMPLESPERPIXEL>1</SAMPLESPERPIXEL>"
        + "<PHOTOMETRICINTERPRETATION>%s</PHOTOMETRICINTERPRETATION><BITSSTORED>12</BITSSTORED>"
        + "<PIXELREPRESENTATION>0</PIXELREPRESENTATION><PIXELMINIMUM>0</PIXELMINIMUM><PIXELMAXIMUM>700</PIXELMAXIMUM>"
        + "<RESCALE><INTERCEPT>-1000</INTERCEPT><SLOPE>2</SLOPE></RESCALE>"
        + "<PIXELSPACING><ROW>1</ROW><COLUMN>1</COLUMN></PIXELSPACING>"
        + "<POSITION><X>0</X><Y>0</Y><Z>0</Z></POSITION><ORIENTATION><ROWVECTOR><X>1</X><Y>0</Y><Z>0</Z></ROWVECTOR>"
        + "<COLUMNVECTOR><X>0</X><Y>1</Y><Z>0</Z></COLUMNVECTOR></ORIENTATION></IMAGE></SERIESHEADER>";

    /**
     * Each pixel holds 100 times its row-major index: row 1, column 3 gives 100 * (4 * 1 + 3) =
     * 700.
     */
    private static final AbstractImagePixelSource PIXELS = new AbstractImagePixelSource(4, 2, 1, 1.0, false, 1) {
        public void getImageRowPixels(int row, int startColumn, int numColumns, short[] pixels) {
            for (int i = 0; i < numColumns; i++) {
                // startColumn shifts the index, so a call for part of a row still returns that
                // part's values.
                pixels[i] = (short) (100 * (4 * row + startColumn + i));
            }
        }
    };

    /**
     * A series header image drawn to fit a panel, without smoothing: the colour map works on real
     * values (stored value times 2 less 1000), so a window of -1000 to 400 shows stored 0 black
     * and stored 700 white.
     */
    @Test
    void drawsAnImageThroughItsWindow() throws Exception {
        BufferedImage screen = render("MONOCHROME2");
        // (12, 8) falls in the top-left pixel: stored 0 is real -1000, the bottom of the window.
        assertEquals(0, grey(screen, 12, 8));
        // (27, 13) falls in the bottom-right pixel: stored 700 is real 400, the top of the window.
        assertEquals(255, grey(screen, 27, 13));
        // stored 300 is real -400: 600 of the window's 1400
        assertEquals(109, grey(screen, 27, 8));
        // the image keeps its aspect: the panel's sides stay black
        assertEquals(0, grey(screen, 3, 13));
    }

    @Test
    void showsMonochrome1Inverted() throws Exception {
        BufferedImage screen = render("MONOCHROME1");
        // MONOCHROME1 swaps the ends: the lowest value now shows white and the highest black.
        assertEquals(255, grey(screen, 12, 8));
        assertEquals(0, grey(screen, 27, 13));
    }

    private static BufferedImage render(String photometricInterpretation) throws Exception {
        XmlSeriesHeader header = new XmlSeriesHeader(String.format(HEADER, photometricInterpretation));
        ImageId imageId = header.getImageId(0);
        ImageDicomValueAccessor accessor = header.getValueAccessor(imageId);
        // The window of -1000 to 400 is 1400 wide and is given in real, rescaled values.
        DisplayParameters display = new DisplayParameters(RenderingDicomUtils.createColourmapParameters(accessor,
            WindowLevel.createWindowLevelFromRange(-1000, 400)));
        // The 40 by 20 panel size matches the image the renderer draws into below.
        ImageRenderer renderer = new ImageRenderer(new DefaultImageRendererDataProvider(imageId,
            ImageParametersFactory.createImageParameters(accessor, 0, imageId), PIXELS, display, null, ImmutableList.of(),
            new Dimension(40, 20), 1), new NullImageRenderListener());
        // FAST avoids smoothing, so each sampled screen pixel takes one stored pixel's exact level
        // rather than a blend with its neighbours.
        renderer.setInterpolation(Interpolation.FAST);
        BufferedImage screen = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = screen.createGraphics();
        renderer.render(graphics);
        graphics.dispose();
        return screen;
    }

    private static int grey(BufferedImage image, int x, int y) {
        // The low byte is the blue channel; for a grey pixel it equals the grey level.
        return image.getRGB(x, y) & 0xFF;
    }
}
