/*
 * Converts an image, page by page, into encoded streams using ImageIO. convert validates the size
 * parameters, picks the first supported output type and builds a result object that buffers the
 * input through a file cache and binds an ImageReader to it. Callers must call iterator() once,
 * then alternate hasNext() and next(). Each page is read lazily, then scaled and encoded, and
 * those calls share the current page index, a prefetched image and any pending read failure.
 * close() releases the streams and the reader.
 */
package com.syrobex.core.documentconversion.lib;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.base.Optional;
import com.google.common.io.Closeables;
import com.google.inject.Inject;
import com.syrobex.common.utilities.lib.UnreadableInputStream;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import javax.imageio.ImageReader;
import javax.imageio.stream.FileCacheImageInputStream;
import javax.imageio.stream.ImageInputStream;

/**
 * An implementation of {@link DocumentConverter} that supports converting an image into a set of
 * output {@link InputStream}s, using the ImageIO framework. Among the supported parameters are:
 * {@link DocumentConversionParameter#MaximumWidthInPixels},
 * {@link DocumentConversionParameter#MaximumHeightInPixels} and
 * {@link DocumentConversionParameter#MaximumPixelCount} which specify, respectively, the maximum
 * allowed width in pixels, the maximum allowed height in pixels, the maximum total number of pixels
 * in the image. If the number or width or height exceeds any of the corresponding maximum values
 * for a given image, the image is scaled down. The
 * {@link DocumentConversionParameter#SourceMediaType} may also be provided.
 * <p/>
 * Note: This converter buffers the input stream's data to a temporary file.
 */
public class ImageIoDocumentConverter implements DocumentConverter {

  private final Set<MediaType> mReaderMediaTypes;
  private final Set<MediaType> mWriterMediaTypes;
  private final DocumentConverterHelper mConverterHelper;

  @Inject
  public ImageIoDocumentConverter(DocumentConverterHelper helper) {
    // Supported types are fetched once here, so this instance doesn't see later changes to the
    // ImageIO registry.
    mConverterHelper = checkNotNull(helper);

    mReaderMediaTypes = mConverterHelper.getSupportedReaderMediaType();

    mWriterMediaTypes = mConverterHelper.getSupportedWriterMediaType();
  }

  @Override
  public Set<MediaType> readerMediaTypes() {
    return mReaderMediaTypes;
  }

  @Override
  public Set<MediaType> writerMediaTypes() {
    return mWriterMediaTypes;
  }

  @Override
  public DocumentConversionResult convert(
      InputStream content,
      List<MediaType> writerMediaTypes,
      Map<DocumentConversionParameter, ?> parameterMap,
      Optional<Integer> pageNumber) throws DocumentConversionException {
    try {
      return tryConvert(content, writerMediaTypes, parameterMap, pageNumber);
    }
    catch (IOException exception) {
      // Checked I/O failures while setting up the result surface as DocumentConversionException,
      // the only checked type convert declares.
      throw new DocumentConversionException(exception);
    }
  }

  private DocumentConversionResult tryConvert(
      InputStream content,
      List<MediaType> writerMediaTypes,
      Map<DocumentConversionParameter, ?> parameterMap,
      Optional<Integer> pageNumber)
      throws DocumentConversionException, IOException, NoSuchPageException {
    checkConversionParameters(parameterMap);

    // mWriterMediaTypes bounds the choice, so the result type is the caller's first preference
    // that this converter can write.
    Optional<MediaType> writerMediaType = mConverterHelper.chooseWriterMediaType(writerMediaTypes, mWriterMediaTypes);
    if (!writerMediaType.isPresent()) {
      throw new DocumentConversionException("Unsupported media types: " + writerMediaTypes);
    }

    // No page is decoded yet: the result constructor only opens the reader and checks the
    // requested page, and pages are read during iteration.
    return new ImageIoImageConversionResult(content, writerMediaType.get(), parameterMap, pageNumber, mConverterHelper);
  }

  private void checkConversionParameters(Map<DocumentConversionParameter, ?> parameterMap)
      throws DocumentConversionException {
    try {
      ImageScaleUtilities.checkConversionParameters(parameterMap);
    }
    catch (IllegalArgumentException iae) {
      // Conflicting or non-positive size parameters, or values of the wrong type, arrive as
      // IllegalArgumentException and are rethrown, with only their message, as the declared
      // checked exception.
      throw new DocumentConversionException(iae.getMessage());
    }
  }

  private static class ImageIoImageConversionResult implements DocumentConversionResult, Iterator<InputStream> {

    private final MediaType mWriterMediaType;
    private final Map<DocumentConversionParameter, ?> mParameterMap;
    private final Optional<Integer> mPageNumber;
    private ImageReader mReader;
    private InputStream mInputStream;
    private ImageInputStream mImageInputStream;
    /**
     * -1 means iterator() has not been called; after that call it holds the index of the next page
     * to read.
     */
    private int mCurrentPage = -1;
    /**
     * Page prefetched by hasNext() and handed out by the next call to next(); null when no page is
     * pending.
     */
    private BufferedImage mCurrentImage = null;
    /**
     * Read failure captured by hasNext() so that next() can throw it; while it is pending,
     * hasNext() reports true so the failure gets delivered.
     */
    private IOException mExceptionFromHasNext = null;
    /**
     * Set once the captured failure has been thrown, which ends iteration.
     */
    private boolean mHasExceptionFromNext = false;
    private final DocumentConverterHelper mConverterHelper;

    public ImageIoImageConversionResult(
        InputStream inputStream,
        MediaType writerMediaType,
        Map<DocumentConversionParameter, ?> parameterMap,
        Optional<Integer> pageNumber,
        DocumentConverterHelper helper)
        throws DocumentConversionException, IOException {

      mInputStream = checkNotNull(inputStream);
      mWriterMediaType = checkNotNull(writerMediaType);
      // With a null cache directory, ImageIO uses the default temporary directory, so the input
      // data is spooled to a temporary file as it is read.
      mImageInputStream = new FileCacheImageInputStream(mInputStream, null);
      mParameterMap = checkNotNull(parameterMap);
      mPageNumber = checkNotNull(pageNumber);
      mConverterHelper = checkNotNull(helper);

      // If reader lookup or the page check throws, the caller never receives this object and
      // cannot close it, so the finally block releases the streams and the reader itself.
      boolean constructed = false;
      try {
        mReader = determineImageReader();
        mReader.setInput(mImageInputStream);
        if (mPageNumber.isPresent()) {
          checkPageNumber(mPageNumber.get());
        }
        constructed = true;
      }
      finally {
        if (!constructed) {
          try {
            mImageInputStream.close();
          }
          catch (IOException e) {
            // Do nothing.
          }
          Closeables.closeQuietly(mInputStream);
          if (mReader != null) {
            mReader.dispose();
          }
        }
      }
    }

    private void checkPageNumber(int pageNumber) throws NoSuchPageException, IOException {
      if (pageNumber < 0) {
        throw new NoSuchPageException("Invalid page number: " + pageNumber);
      }

      // getNumImages(true) lets the reader scan the whole stream to count pages. Any page at or
      // past the count is rejected; for example, page 3 of a 3-page file fails.
      if (!(pageNumber < mReader.getNumImages(true))) {
        throw new NoSuchPageException("Invalid page number: " + pageNumber);
      }
    }

    /**
     * Only support one source content media type. If the source content media type is not
     * indicated, try working with the first reader found (no guarantees). Otherwise, return this
     * first available reader.
     */
    private ImageReader determineImageReader() throws DocumentConversionException {
      // With a declared source type, the reader is chosen by that type's first format name without
      // inspecting the data; otherwise ImageIO probes the stream's contents.
      Optional<MediaType> mediaType = DocumentConversionParameter.SourceMediaType.getMediaType(mParameterMap);
      if (mediaType.isPresent()) {
        Iterator<ImageReader> readerIter = mConverterHelper.getImageReader(mediaType.get().getFormatNames().get(0));
        if (!readerIter.hasNext()) {
          throw new DocumentConversionException("No image reader available for " + mediaType.get());
        }
        return readerIter.next();
      }

      Iterator<ImageReader> readerIter = mConverterHelper.getImageReaders(mImageInputStream);
      if (!readerIter.hasNext()) {
        throw new DocumentConversionException("No image reader available for input stream");
      }
      return readerIter.next();
    }

    @Override
    public Optional<MediaType> getMediaType() {
      return Optional.of(mWriterMediaType);
    }

    @Override
    public Iterator<InputStream> iterator() {
      // mReader is null only after close(), and mCurrentPage leaves -1 on the first call, so a
      // second call, or any call after close, fails.
      checkState(mReader != null && mCurrentPage == -1, "iterator() can be called only once");
      // Iteration starts at the requested page, or at page 0 when all pages are wanted.
      mCurrentPage = mPageNumber.or(0);
      return this;
    }

    @Override
    public void close() {
      try {
        mImageInputStream.close();
      }
      catch (IOException e) {
        // Do nothing.
      }

      Closeables.closeQuietly(mInputStream);
      // The references are cleared so that checkIteratorStarted rejects any later hasNext() or
      // next() call.
      mReader.dispose();
      mImageInputStream = null;
      mInputStream = null;
      mReader = null;
      mCurrentImage = null;
      mExceptionFromHasNext = null;
      mHasExceptionFromNext = false;
      mCurrentPage = -1;
    }

    @Override
    public boolean hasNext() {
      checkIteratorStarted();

      // Return true when a page could not be read: in next() the exception
      // will be thrown. If already seen the exception, return false.

      if (mHasExceptionFromNext) {
        // The captured failure was already handed out by next(), so no more pages are produced.
        return false;
      }

      // Read the next page. Keep track of success, the page exception and the error condition.

      if (mCurrentImage == null && mExceptionFromHasNext == null) {
        // Reads only when nothing is pending, so repeated hasNext() calls don't skip pages.
        mCurrentImage = readNextImage();
      }
      return mCurrentImage != null || mExceptionFromHasNext != null;
    }

    @Override
    public InputStream next() {
      checkIteratorStarted();
      try {
        // Because Iterator.next cannot throw a checked IOException, a failure while reading or
        // encoding the page becomes an unreadable stream instead. A read failure also ends
        // iteration, but an encoding failure does not.
        return mConverterHelper.convert(nextImage(), mWriterMediaType);
      }
      catch (IOException ioe) {
        return UnreadableInputStream.of(ioe);
      }
    }

    @Override
    public void remove() {
      throw new UnsupportedOperationException();
    }

    private BufferedImage readNextImage() {
      // Single-page mode: with page 2 requested, the first read fetches page 2 and advances the
      // index to 3, and the next call returns null here, ending iteration.
      if (mPageNumber.isPresent() && mCurrentPage > mPageNumber.get()) {
        return null;
      }
      try {
        // ImageReader.read throws IndexOutOfBoundsException past the last page, which is treated
        // as the normal end of all-pages iteration.
        return mReader.read(mCurrentPage, mReader.getDefaultReadParam());
      }
      catch (IndexOutOfBoundsException e) {
        // No more pages to read.
        return null;
      }
      catch (IOException exception) {
        // The failure is stored rather than thrown, so hasNext() returns true and next() delivers
        // it.
        mExceptionFromHasNext = exception;
        return null;
      }
      catch (ThreadDeath ex) {
        // Convert ThreadDeath to an ordinary exception.
        IOException wrapper = new IOException(ex.toString());
        // Copying the original stack trace lets the wrapped error still point to where the reader
        // failed.
        wrapper.setStackTrace(ex.getStackTrace());
        mExceptionFromHasNext = wrapper;
        return null;
      }
      finally {
        // The index advances after every attempt, whether it succeeded or not, so a failed page is
        // never retried.
        mCurrentPage++;
      }
    }

    private BufferedImage nextImage() throws IOException {
      if (!hasNext()) {
        throw new NoSuchElementException();
      }
      // A pending read failure is thrown once and flagged, so the following hasNext() returns
      // false.
      if (mExceptionFromHasNext != null) {
        IOException exception = mExceptionFromHasNext;
        mHasExceptionFromNext = true;
        throw exception;
      }

      BufferedImage image = mCurrentImage;
      // Clearing the prefetched page lets the next hasNext() read the following one.
      mCurrentImage = null;

      // Scaling happens per page after reading, using the same size parameters that convert
      // validated.
      return mConverterHelper.scaleImage(image, mParameterMap);
    }

    private void checkIteratorStarted() {
      checkState(
          mCurrentPage >= 0, "iterator() method needs to be called before next() or hasNext()");
      checkState(
          mReader != null, "Cannot use iterator after DocumentConversionResult has been closed.");
    }

  }

}
