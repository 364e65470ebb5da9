package com.syrobex.core.documentconversion.lib;

import com.google.common.base.Optional;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Converts a document to a different {@link MediaType}. Many document types,
 * such as PDF and DICOM, support multiple pages/frames; for these document
 * types this class can generate an input stream for each page/frame. This class
 * also provides a means for changing the size of the pages.
 */
public interface DocumentConverter {

  /**
   * @return {@link MediaType} for reading content to be converted
   */
  public Set<MediaType> readerMediaTypes();

  /**
   * @return {@link MediaType} for representing the converted content
   */
  public Set<MediaType> writerMediaTypes();

  /**
   * Converts a document into zero or more streams of data.
   *
   * @param inputStream
   *          input stream containing a document to convert
   * @param writerMediaTypes
   *          list of {@link MediaType}s for result; if more than one entry,
   *          result uses entry that occurs first in list or exception is
   *          thrown
   * @param parameterMap
   *          {@code Map} of {@link DocumentConversionParameter}
   * @param pageNumber
   *          page to convert or none for all pages
   * @return {@code InputStream}s containing converted content
   * @throws DocumentConversionException
   */
  public DocumentConversionResult convert(
      InputStream inputStream,
      List<MediaType> writerMediaTypes,
      Map<DocumentConversionParameter, ?> parameterMap,
      Optional<Integer> pageNumber)
      throws DocumentConversionException;

}
