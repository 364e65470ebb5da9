/*
 * Renders single PDF pages to BufferedImage with a JPedal PdfDecoder that is opened from the
 * stream at construction and reused for every call. Before each render it computes a scale factor
 * from the page's crop box and the optional maximum width, height or pixel-count parameters, and
 * applies that scale to the decoder for that page only.
 */
package com.syrobex.core.documentconversion.lib;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.syrobex.core.documentconversion.lib.DocumentConversionParameter.MaximumHeightInPixels;
import static com.syrobex.core.documentconversion.lib.DocumentConversionParameter.MaximumWidthInPixels;

import com.google.common.base.Optional;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.Map;

import org.jpedal.PdfDecoder;
import org.jpedal.exception.PdfException;
import org.jpedal.objects.PdfPageData;

public class JPedalPdfConverterImpl implements PdfConverter {
    private final PdfDecoder mDecoder;
    
    @AssistedInject
    JPedalPdfConverterImpl(@Assisted InputStream in) throws DocumentConversionException{
        mDecoder = new PdfDecoder(false);
        
        try {
            mDecoder.openPdfFileFromInputStream(checkNotNull(in), true);
        } catch (PdfException e) {
            throw new DocumentConversionException(e);
        }
        mDecoder.setExtractionMode(0);
    }

    @Override
    public BufferedImage getPageAsImage(int pageIndex, Map<DocumentConversionParameter,?> conversionParameters) throws DocumentConversionException {
        // The scale is set per page because crop boxes can differ between pages; pageIndex goes to
        // JPedal unchanged, and JPedalDocumentConverter counts it from 1.
        mDecoder.setPageParameters(computePageScaling(mDecoder.getPdfPageData(), conversionParameters, pageIndex), pageIndex);
        try {
            BufferedImage image =  mDecoder.getPageAsImage(pageIndex);
            mDecoder.flushObjectValues(true);
            return image;
        } catch (PdfException e) {
            throw new DocumentConversionException(e);
        }
    }

    @Override
    public int getPageCount() {
        return mDecoder.getPageCount();
    }

    @Override
    public boolean isOpen() {
        return mDecoder.isOpen();
    }

    @Override
    public void closePdfFile() {
        mDecoder.closePdfFile();
    }

    /**
     * A maximum pixel count overrides the width and height limits: the aspect ratio is fitted to
     * that budget, and the scale is the fitted height over the crop-box height. With no limits at
     * all the scale is 1.0, and a single missing limit counts as Integer.MAX_VALUE.
     */
    private float computePageScaling(PdfPageData pdfPageData, Map<DocumentConversionParameter, ?> parameters, int currentPage){
        int widthInPixels = pdfPageData.getCropBoxWidth(currentPage);
        int heightInPixels = pdfPageData.getCropBoxHeight(currentPage);

        Optional<Integer> optionalMaxWidth = MaximumWidthInPixels.getInteger(parameters);
        Optional<Integer> optionalMaxHeight = MaximumHeightInPixels.getInteger(parameters);
        Optional<Integer> maxPixelCount = DocumentConversionParameter.MaximumPixelCount.getInteger(parameters);
        if (maxPixelCount.isPresent()) {
            float aspectRatio = (float) widthInPixels / (float) heightInPixels;
            Dimension maximumImageSize = ImageScaleUtilities.scaleToFit(aspectRatio, maxPixelCount.get());
            return (float) (maximumImageSize.getHeight() / heightInPixels);
        } else {
            if (!optionalMaxWidth.isPresent() && !optionalMaxHeight.isPresent()) {
                return 1.0f;
            }else{
                Integer MAX_VALUE = Integer.MAX_VALUE;
                int maxWidth = optionalMaxWidth.or(MAX_VALUE);
                int maxHeight = optionalMaxHeight.or(MAX_VALUE);
                // Example: a 600x800 crop box with maxWidth 300 and maxHeight 200 gives 0.5, but
                // 800x0.5=400 is not below 200, so 200/800=0.25 is used; with only maxHeight 400
                // the width scale is huge and 400/800=0.5 wins.
                float widthScaling = (float) maxWidth / (float) widthInPixels;
                if(heightInPixels * widthScaling < maxHeight){
                    return widthScaling;
                }else{
                    return (float) maxHeight / (float) heightInPixels;
                }
            }
        }
    }

    public interface JPedalPdfConverterFactory {
        PdfConverter newConverter(InputStream in) throws DocumentConversionException;
    }
}
