package com.syrobex.core.documentconversion.lib;

import com.google.common.base.Optional;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * A helper class to be used by {@link DocumentConverter} implementations to do common tasks.
 */
public interface DocumentConverterHelper {

  /**
   * Scale the image using the scaling/size {@link DocumentConverter} parameter in parameterMap.
   */
  public BufferedImage scaleImage(BufferedImage image, Map<DocumentConversionParameter, ?> parameterMap);

  /**
   * Given a {@link BufferedImage}, convert it in the format indicated by the passed in
   * type.
   */
  public InputStream convert(BufferedImage image, MediaType mediaType) throws IOException;

  /**
   * Determine what {@link MediaType} the converter will write to.
   */
  public Set<MediaType> getSupportedWriterMediaType();

  /**
   * Determine which reader {@link MediaType} the converter's backend handles.
   */
  public Set<MediaType> getSupportedReaderMediaType();

  /**
   * Given a list of write {@link MediaType}, return the first one that this converter's backend can handle.
   */
  public Optional<MediaType> chooseWriterMediaType(List<MediaType> writerMediaTypes, Set<MediaType> supported);

  /**
   * Readers registered for an ImageIO format name; the iterator may be empty.
   */
  public Iterator<ImageReader> getImageReader(String formatName);

  /**
   * Readers that recognise the stream's content; the iterator may be empty.
   */
  public Iterator<ImageReader> getImageReaders(ImageInputStream inputStream);

}
