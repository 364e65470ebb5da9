package com.syrobex.core.documentconversion.lib;

import java.awt.image.BufferedImage;
import java.util.Map;

/**
 *
 * Renders the pages of an opened PDF file as images
 *
 */
public interface PdfConverter
{
    /**
     * Number of pages in the opened PDF file
     *
     * @return the number of pages
     */
    public abstract int getPageCount();

    /**
     * Rasterizes a page from the PDF document into an image
     *
     * @param pageNumber
     *            the number of the page to render
     *
     * @param conversionParameters
     *            the image conversion parameters that determine the page rendering
     *
     * @return the rendered page as software image
     * @exception DocumentConversionException
     *                if the page could not be rendered
     */
    public BufferedImage getPageAsImage( final int pageNumber, Map<DocumentConversionParameter, ?> conversionParameters )
            throws DocumentConversionException;

    /**
     * Closes the PDF file in use
     */
    public abstract void closePdfFile();

    /**
     * Indicates whether a PDF file is open
     *
     * @return true if, and only if, a PDF file is open
     */
    public abstract boolean isOpen();
}
