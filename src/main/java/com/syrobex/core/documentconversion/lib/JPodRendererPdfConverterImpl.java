/*
 * Renders single PDF pages to BufferedImage with the JPod library, loading the whole input stream
 * into memory as a PDDocument at construction. For each page it derives a scale factor from the
 * crop box and the optional maximum width, height or pixel-count parameters. It then paints a
 * white background and the page's content stream into an RGB image of the scaled crop-box size.
 */
package com.syrobex.core.documentconversion.lib;

import static com.syrobex.core.documentconversion.lib.DocumentConversionParameter.MaximumHeightInPixels;
import static com.syrobex.core.documentconversion.lib.DocumentConversionParameter.MaximumWidthInPixels;

import com.google.common.base.Optional;
import com.google.common.io.ByteStreams;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;

import de.intarsys.cwt.awt.environment.CwtAwtGraphicsContext;
import de.intarsys.cwt.environment.IGraphicsContext;
import de.intarsys.pdf.content.CSContent;
import de.intarsys.pdf.parser.COSLoadException;
import de.intarsys.pdf.pd.PDDocument;
import de.intarsys.pdf.pd.PDPage;
import de.intarsys.pdf.platform.cwt.rendering.CSPlatformRenderer;
import de.intarsys.tools.locator.ByteArrayLocator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class JPodRendererPdfConverterImpl implements PdfConverter {
    private final PDDocument mDocument;
    
    @AssistedInject
    JPodRendererPdfConverterImpl(@Assisted InputStream in) throws IOException, DocumentConversionException{

        // The entire stream is read into a byte array first; an IOException while reading
        // propagates to the caller.
        ByteArrayLocator byteArrayLocator =
            new ByteArrayLocator(ByteStreams.toByteArray(in), "name");
        try {
            mDocument = PDDocument.createFromLocator(byteArrayLocator);
        } catch (COSLoadException e) {
            throw new DocumentConversionException(e);
        }
    }
    @Override
    public BufferedImage getPageAsImage(int pageIndex, Map<DocumentConversionParameter,?> conversionParameters) {
        // pageIndex is 0-based, as JPodRendererDocumentConverter passes it.
        PDPage page = mDocument.getPageTree().getPageAt(pageIndex);
        return renderPage(page, computePageScaling(page, conversionParameters));
    }

    @Override
    public int getPageCount() {
        return mDocument.getPageTree().getCount();
    }

    @Override
    public boolean isOpen() {
        // Always true, even after closePdfFile.
        return true;
    }

    @Override
    public void closePdfFile() {
        // A failure while closing is swallowed, so closePdfFile never throws.
        try {
            mDocument.close();
        } catch (IOException ignore) {
            
        }
    }

    private static BufferedImage renderPage(PDPage page, float scaling) {
        Rectangle2D rect = page.getCropBox().toNormalizedRectangle();
        IGraphicsContext graphics = null;
        try {
            // The image size is the crop box times the scale, rounded: a 600x800 crop box at 0.5
            // gives 300x400.
            BufferedImage image = new BufferedImage((int)Math.round(rect.getWidth() * scaling),
                            (int)Math.round(rect.getHeight() * scaling), BufferedImage.TYPE_INT_RGB);
            Graphics2D g2 = (Graphics2D) image.getGraphics();
            graphics = new CwtAwtGraphicsContext(g2);
            AffineTransform imgTransform = graphics.getTransform();
            // PDF space has y pointing up, so y is negated; the translate runs first on points and
            // moves the crop box's top-left corner to the image origin. With crop box
            // (0,0)-(600,800) and scale 0.5, the point (0,800) maps to (0,0) and (600,0) maps to
            // (300,400).
            imgTransform.scale(scaling, -scaling);
            imgTransform.translate(-rect.getMinX(), -rect.getMaxY());
            graphics.setTransform(imgTransform);
            graphics.setBackgroundColor(Color.WHITE);
            // Fills the crop box white before drawing, because a new TYPE_INT_RGB image starts
            // black.
            graphics.fill(rect);
            
            // Only the page's own content stream is rendered.
            CSContent content = page.getContentStream();
            if (content != null) {
                // Render the content into the image's IGraphicsContext.
                CSPlatformRenderer renderer = new CSPlatformRenderer(null, graphics);
                renderer.process(content, page.getResources());                    
            } 
            return image;
        }finally{
            // Disposes the graphics context even when rendering throws; it stays null if creating
            // the image failed.
            if(graphics!=null){
                graphics.dispose();
            }
        }
    }

    /**
     * Same rule as the JPedal converter, with float crop-box sizes: the pixel count takes
     * priority, no limits gives 1.0, and a missing limit counts as Integer.MAX_VALUE.
     */
    private float computePageScaling(PDPage pdfPageData, Map<DocumentConversionParameter, ?> parameters){
        float widthInPixels = pdfPageData.getCropBox().getWidth();
        float heightInPixels = pdfPageData.getCropBox().getHeight();

        Optional<Integer> optionalMaxWidth = MaximumWidthInPixels.getInteger(parameters);
        Optional<Integer> optionalMaxHeight = MaximumHeightInPixels.getInteger(parameters);
        Optional<Integer> maxPixelCount = DocumentConversionParameter.MaximumPixelCount.getInteger(parameters);
        if (maxPixelCount.isPresent()) {
            float aspectRatio = widthInPixels / heightInPixels;
            Dimension maximumImageSize = ImageScaleUtilities.scaleToFit(aspectRatio, maxPixelCount.get());
            return (float) (maximumImageSize.getHeight() / heightInPixels);
        } else {
            if (!optionalMaxWidth.isPresent() && !optionalMaxHeight.isPresent()) {
                return 1.0f;
            }else{
                Integer MAX_VALUE = Integer.MAX_VALUE;
                int maxWidth = optionalMaxWidth.or(MAX_VALUE);
                int maxHeight = optionalMaxHeight.or(MAX_VALUE);
                // Example: a 600x800 crop box with only maxWidth 300 gives 0.5, and 400 is below
                // MAX_VALUE, so 0.5 is returned; adding maxHeight 200 switches the result to
                // 200/800=0.25.
                float widthScaling = maxWidth / widthInPixels;
                if(heightInPixels * widthScaling < maxHeight){
                    return widthScaling;
                }else{
                    return maxHeight / heightInPixels;
                }
            }
        }
    }
    
    public interface JPodRendererConverterFactory {
        PdfConverter newConverter(InputStream in) throws IOException;
    }
}
