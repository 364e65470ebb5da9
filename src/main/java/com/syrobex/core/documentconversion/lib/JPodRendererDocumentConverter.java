/*
 * Converts a PDF stream into a lazy sequence of per-page images, encoded in a writer media type
 * chosen by DocumentConverterHelper. Rendering goes through a JPod-based PdfConverter built by an
 * injected factory. convert checks the source media type and the scaling parameters, then returns
 * a JPodRendererImageConversionResult that owns the loaded document. That result serves as its own
 * iterator over 0-based page indices and encodes each rendered page through the helper. It closes
 * the document after producing the last page.
 */
package com.syrobex.core.documentconversion.lib;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;
import static com.syrobex.core.documentconversion.lib.DocumentConversionParameter.SourceMediaType;
import static com.syrobex.core.documentconversion.lib.MediaType.pdf;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;
import com.syrobex.common.utilities.lib.UnreadableInputStream;
import com.syrobex.core.documentconversion.lib.JPodRendererPdfConverterImpl.JPodRendererConverterFactory;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

public class JPodRendererDocumentConverter implements DocumentConverter {
    private final JPodRendererConverterFactory mConverterFactroy;
    private final DocumentConverterHelper mConverterHelper;
    
    @Inject
    public JPodRendererDocumentConverter(DocumentConverterHelper helper, JPodRendererConverterFactory pdfConverterFactory) {
        mConverterHelper = checkNotNull(helper);
        mConverterFactroy = checkNotNull(pdfConverterFactory);
    }
    
    @Override
    public Set<MediaType> readerMediaTypes() {
        return ImmutableSet.of(pdf);
    }

    @Override
    public Set<MediaType> writerMediaTypes() {
        return mConverterHelper.getSupportedWriterMediaType();
    }

    @Override
    public DocumentConversionResult convert(InputStream content, List<MediaType> writerMediaTypes,Map<DocumentConversionParameter,?> parameterMap, Optional<Integer> pageNumber) throws DocumentConversionException {
        // When SourceMediaType is given it must be pdf; otherwise IllegalArgumentException is
        // thrown unwrapped.
        checkArgument(!parameterMap.containsKey(SourceMediaType) || readerMediaTypes().contains(SourceMediaType.getMediaType(parameterMap)));
        
        checkConversionParameters(parameterMap);

        try {
            return tryConvert(content, writerMediaTypes, parameterMap, pageNumber);
        } catch (IOException exception) {
            String msg = String.format("Error converting PDF document: %s", exception.toString());
            throw new DocumentConversionException(msg, exception);
        }
    }
    
    private DocumentConversionResult tryConvert(InputStream content, List<MediaType> writerMediaTypes, Map<DocumentConversionParameter,?> parameterMap, Optional<Integer> pageNumber) throws DocumentConversionException, NoSuchPageException, IOException, DocumentConversionException {
        // An absent choice means none of the caller's requested types is in the helper's supported
        // set.
        Optional<MediaType> writerMediaType = mConverterHelper.chooseWriterMediaType(writerMediaTypes, writerMediaTypes());
        if (!writerMediaType.isPresent()) {
            throw new DocumentConversionException("Unsupported media types: " + writerMediaTypes);
        } else {
            // The document is loaded and the requested page validated during construction, before
            // any image is rendered.
            return new JPodRendererImageConversionResult(mConverterFactroy, content, parameterMap, mConverterHelper, writerMediaType.get(), pageNumber);    
        }
    }
    
    private void checkConversionParameters(Map<DocumentConversionParameter,?> parameterMap) throws DocumentConversionException {
        try {
            ImageScaleUtilities.checkConversionParameters(parameterMap);
        } catch (IllegalArgumentException iae) {
            throw new DocumentConversionException(iae.getMessage());
        }
    }
    
    /**
     * Owns the PdfConverter for the whole iteration and returns itself from iterator(), so the
     * object is iterated only once.
     */
    private static class JPodRendererImageConversionResult implements DocumentConversionResult, Iterator<InputStream> {
        private final Map<DocumentConversionParameter, ?> mParameterMap;
        
        private final MediaType mWriterMediaType;
        private final Optional<Integer> mPageNumber;

        private final DocumentConverterHelper mConverterHelper;
        private final PdfConverter mPdfConverter;
        
        /**
         * Holds the 0-based index of the next page; hasNext and next use it directly, with no
         * check that iterator() has run.
         */
        private int mCurrentPage = 0;
        
        JPodRendererImageConversionResult(
                JPodRendererConverterFactory convertFactory,
                InputStream inputStream, 
                Map<DocumentConversionParameter,?> parameterMap,
                DocumentConverterHelper helper, 
                MediaType writerMediaType,
                Optional<Integer> pageNumber) throws NoSuchPageException, IOException, DocumentConversionException {
            
            // Created before checkPageNumber runs, because that check reads the page count.
            mPdfConverter = checkNotNull(convertFactory).newConverter(inputStream);

            mPageNumber = checkNotNull(pageNumber);
            checkPageNumber();

            mParameterMap = checkNotNull(parameterMap);
            mConverterHelper = checkNotNull(helper);
            mWriterMediaType = checkNotNull(writerMediaType);
        }
        
        /**
         * Valid requests run from 0 to page count minus 1; for a 3-page document, 3 throws
         * NoSuchPageException.
         */
        private void checkPageNumber() throws NoSuchPageException {
            if (!mPageNumber.isPresent()) {
                return;
            }
            
            int number = mPageNumber.get();
            if (number < 0) {
                throw new NoSuchPageException("Invalida page number: " + number);
            } else if (number >= mPdfConverter.getPageCount()) {
                throw new NoSuchPageException("Page " + number + " does not exist, the document has only " + mPdfConverter.getPageCount() + " pages");
            }
        }

        @Override
        public Optional<MediaType> getMediaType() {
            return Optional.of(mWriterMediaType);
        }

        @Override
        public Iterator<InputStream> iterator() {
            checkState(mPdfConverter.isOpen() && mCurrentPage==0);
            // Pages here are 0-based, so the requested page is used as-is: a request for page 2
            // starts at 2, and no request starts at 0.
            mCurrentPage = mPageNumber.or(0);
            return this;
        }

        @Override
        public void close() {
            if(!mPdfConverter.isOpen()){
                return;
            }
            mPdfConverter.closePdfFile();
        }
        
        @Override
        public boolean hasNext() {
            // The JPod converter's isOpen always returns true, so in practice iteration ends
            // through the page comparisons below.
            if(!mPdfConverter.isOpen()){
                return false;
            }
            if(mPageNumber.isPresent()){
                // For requested page p only index p is rendered: next moves the index to p+1, and
                // hasNext then turns false.
                return mCurrentPage <= mPageNumber.get();
            }
            // Without a request, indices 0 through page count minus 1 are rendered.
            return mCurrentPage < mPdfConverter.getPageCount();
        }
        
        @Override
        public InputStream next() {
            if(!mPdfConverter.isOpen()){
                throw new NoSuchElementException();
            }
            try {
                // Failures are returned as an UnreadableInputStream carrying the IOException
                // rather than thrown, so the error shows when that page's stream is read.
                return mConverterHelper.convert(nextImage(), mWriterMediaType);
            } catch (IOException ioe) {
                return UnreadableInputStream.of(ioe);
            }    
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

        /**
         * The finally block advances even after a failed page, so that page is skipped, and closes
         * the document once hasNext reports no more pages.
         */
        private BufferedImage nextImage() throws IOException {
            try {
                return nextPage();
            } catch (DocumentConversionException exception) {
                throw new IOException(exception);
            } finally {
                mCurrentPage++;
                if (!hasNext()){
                    close();
                }
            }
        }

        private BufferedImage nextPage() throws DocumentConversionException {
            checkState(hasNext());
            return mPdfConverter.getPageAsImage(mCurrentPage, mParameterMap);
        }
    }
}
