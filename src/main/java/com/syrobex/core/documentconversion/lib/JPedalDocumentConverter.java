/*
 * Converts a PDF input stream into a lazily produced sequence of images, one InputStream per page,
 * in a writer media type chosen by DocumentConverterHelper. Rendering goes through a JPedal-backed
 * PdfConverter built by an injected factory. convert validates the source media type and the
 * scaling parameters, then returns a JPedalImageConversionResult that owns the open converter.
 * That result is also its own iterator: iterator() must be called once before hasNext or next.
 * Each next renders one page and encodes it through the helper, and the converter closes itself
 * once the last page has been produced.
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
import com.syrobex.core.documentconversion.lib.JPedalPdfConverterImpl.JPedalPdfConverterFactory;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.jpedal.exception.PdfException;

public class JPedalDocumentConverter implements DocumentConverter {
    private final JPedalPdfConverterFactory mConverterFactroy;
    private final DocumentConverterHelper mConverterHelper;
    
    @Inject
    public JPedalDocumentConverter(DocumentConverterHelper helper, JPedalPdfConverterFactory pdfConverterFactory) {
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
    public DocumentConversionResult convert(InputStream content, List<MediaType> writerMediaTypes, Map<DocumentConversionParameter,?> parameterMap, Optional<Integer> pageNumber) throws DocumentConversionException {
        // A SourceMediaType entry is optional, but when present it must name a reader type (only
        // pdf); a mismatch fails with IllegalArgumentException, not DocumentConversionException.
        checkArgument(!parameterMap.containsKey(SourceMediaType) || readerMediaTypes().contains(SourceMediaType.getMediaType(parameterMap)));
        
        checkConversionParameters(parameterMap);

        try {
            return tryConvert(content, writerMediaTypes, parameterMap, pageNumber);
        } catch (PdfException exception) {
            String msg = String.format("Error converting PDF document: %s", exception.toString());
            throw new DocumentConversionException(msg, exception);
        }
    }
    
    private DocumentConversionResult tryConvert(InputStream content, List<MediaType> writerMediaTypes, Map<DocumentConversionParameter,?> parameterMap, Optional<Integer> pageNumber) throws DocumentConversionException, PdfException, NoSuchPageException {
        // Matches the caller's requested types against the helper's supported set; an absent
        // result means none of the requested types can be written.
        Optional<MediaType> writerMediaType = mConverterHelper.chooseWriterMediaType(writerMediaTypes, writerMediaTypes());
        if (!writerMediaType.isPresent()) {
            throw new DocumentConversionException("Unsupported media types: " + writerMediaTypes);
        } else {
            // The constructor opens the document and validates the page number right away, so a
            // bad page number fails here rather than during iteration.
            return new JPedalImageConversionResult(mConverterFactroy, content, parameterMap, mConverterHelper, writerMediaType.get(), pageNumber);    
        }
    }
    
    /**
     * Turns the IllegalArgumentException from ImageScaleUtilities into the checked exception the
     * interface declares, keeping only its message and not the cause.
     */
    private void checkConversionParameters(Map<DocumentConversionParameter,?> parameterMap) throws DocumentConversionException {
        try {
            ImageScaleUtilities.checkConversionParameters(parameterMap);
        } catch (IllegalArgumentException iae) {
            throw new DocumentConversionException(iae.getMessage());
        }
    }
    
    /**
     * Holds the open PdfConverter for the whole iteration and acts as both the Iterable and its
     * Iterator, so it can be iterated only once.
     */
    private static class JPedalImageConversionResult implements DocumentConversionResult, Iterator<InputStream> {
        private final Map<DocumentConversionParameter, ?> mParameterMap;
        
        private final MediaType mWriterMediaType;
        private final Optional<Integer> mPageNumber;

        private final DocumentConverterHelper mConverterHelper;
        private final PdfConverter mPdfConverter;
        
        /**
         * Zero means iterator() has not run yet; after that it is the 1-based index of the next
         * page to render.
         */
        private int mCurrentPage = 0;
        
        JPedalImageConversionResult(
                JPedalPdfConverterFactory convertFactory,
                InputStream inputStream, 
                Map<DocumentConversionParameter,?> parameterMap,
                DocumentConverterHelper helper, 
                MediaType writerMediaType,
                Optional<Integer> pageNumber) throws DocumentConversionException, NoSuchPageException {
            
            // Created before checkPageNumber runs, because that check needs the converter's page
            // count.
            mPdfConverter = checkNotNull(convertFactory).newConverter(inputStream);

            mPageNumber = checkNotNull(pageNumber);
            checkPageNumber();

            mParameterMap = checkNotNull(parameterMap);
            mConverterHelper = checkNotNull(helper);
            mWriterMediaType = checkNotNull(writerMediaType);
        }
        
        /**
         * Requested page numbers are 0-based: for a 5-page document 0 through 4 pass and 5 throws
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
            // Makes iterator() single-use: afterwards mCurrentPage is at least 1, and a closed
            // converter cannot be restarted.
            checkState(mPdfConverter.isOpen() && mCurrentPage==0);
            // Shifts the 0-based request to JPedal's 1-based index: requested page 2 starts at 3,
            // and no requested page starts at 1.
            mCurrentPage = 1 + mPageNumber.or(0);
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
            checkIteratorStarted();
            // After a close, whether by the caller or automatically after the last page, no more
            // elements are reported.
            if(!mPdfConverter.isOpen()){
                return false;
            }
            if(mPageNumber.isPresent()){
                // With requested page p only index p+1 qualifies: for p=2 it starts at 3, and one
                // next moves it to 4 and ends the iteration.
                return mCurrentPage <= mPageNumber.get()+1;
            }
            return mCurrentPage <= mPdfConverter.getPageCount();
        }
        
        @Override
        public InputStream next() {
            checkIteratorStarted();
            if(!mPdfConverter.isOpen()){
                throw new NoSuchElementException();
            }
            try {
                // Rendering and encoding failures are not thrown; they come back as an
                // UnreadableInputStream wrapping the IOException, so the error surfaces when that
                // page's stream is read.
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
         * The finally block advances the page even when rendering fails, so a broken page is
         * skipped rather than retried, and it closes the converter as soon as no page remains.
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

        private void checkIteratorStarted() {
            checkState(mCurrentPage>0, "Call iterator() before hasNext() or next()");
        }
        
    }
}
