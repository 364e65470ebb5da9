package com.syrobex.core.documentconversion.lib;

import com.google.common.base.Optional;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

/**
 * Represents the conversion of one document into zero or more output streams.
 */
public interface DocumentConversionResult extends Iterable<InputStream>, Closeable {

  /**
   * @return a {@link MediaType}; if supplied it identifies the type of the input streams.
   */
  Optional<MediaType> getMediaType();

  /**
   * @return an iterator over input streams with the converted content
   *     <p/>
   *     Note that the iterator's {@code hasNext()} and/or {@code next()} may throw
   *     {@link IllegalStateException} if {@link DocumentConversionResult#iterator()} was not
   *     called first.
   */
  @Override
  Iterator<InputStream> iterator();

  /**
   * Releases the source stream and reader; iterating after close fails with IllegalStateException.
   */
  @Override
  void close() throws IOException;

}
