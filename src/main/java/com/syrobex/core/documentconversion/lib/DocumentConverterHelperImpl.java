/*
 * Implements the shared converter tasks on top of the ImageIO registry. Supported reader and
 * writer media types are derived from ImageIO's registered format names. A caller's ordered list
 * of output types is narrowed to the first supported one. Images are resized according to the size
 * parameters, and each image is encoded into an in-memory stream.
 */
package com.syrobex.core.documentconversion.lib;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class DocumentConverterHelperImpl implements DocumentConverterHelper {

  @Override
  public BufferedImage scaleImage(BufferedImage image, Map<DocumentConversionParameter, ?> parameterMap) {
    // Absent means no size limit is set or the image already fits, so the original instance is
    // returned unchanged rather than copied.
    Optional<Dimension> scaledSize = ImageScaleUtilities.scaleSize(parameterMap, image.getWidth(), image.getHeight());
    if (!scaledSize.isPresent()) {
      return image;
    }

    int width = scaledSize.get().width;
    int height = scaledSize.get().height;
    // The scaled copy is drawn into a new RGB buffer with no alpha channel, and drawImage
    // stretches the source to fill width by height.
    BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    bufferedImage.createGraphics().drawImage(image, 0, 0, width, height, null);
    return bufferedImage;
  }

  @Override
  public InputStream convert(BufferedImage image, MediaType writerMediaType) throws IOException {
    checkNotNull(image);

    try (ByteArrayOutputStream os = new ByteArrayOutputStream()) {
      // The media type's first format name selects the ImageIO writer. ImageIO.write returns false
      // when no writer accepts the image, and that case falls through to the IOException after the
      // buffer is closed.
      if (ImageIO.write(image, writerMediaType.getFormatNames().get(0), os)) {
        return new ByteArrayInputStream(os.toByteArray());
      }
    }
    throw new IOException("No ImageIO writer for " + writerMediaType);
  }

  @Override
  public Set<MediaType> getSupportedWriterMediaType() {
    // Starts from every type mapped from ImageIO's writer format names, then drops these four so
    // they are never offered as outputs even if a writer for them is registered.
    Set<MediaType> writerMediaTypes = lookupMediaTypes(ImageIO.getWriterFormatNames());
    writerMediaTypes.remove(MediaType.dicom);
    writerMediaTypes.remove(MediaType.raw);
    writerMediaTypes.remove(MediaType.wbmp);
    writerMediaTypes.remove(MediaType.pdf);
    return ImmutableSet.copyOf(writerMediaTypes);
  }

  @Override
  public Optional<MediaType> chooseWriterMediaType(List<MediaType> writerMediaTypes, Set<MediaType> supported) {
    // Preferred media types are in order in writerMediaTypes.
    List<MediaType> types = Lists.newArrayList(writerMediaTypes);
    // retainAll keeps the caller's order, so the first supported preference wins. For [x, y] where
    // only y is supported, y is returned; if nothing overlaps, the result is absent.
    types.retainAll(supported);
    if (types.isEmpty()) {
      return Optional.absent();
    }
    return Optional.of(types.get(0));
  }

  @Override
  public Iterator<ImageReader> getImageReader(String formatName) {
    return ImageIO.getImageReadersByFormatName(formatName);
  }

  @Override
  public Iterator<ImageReader> getImageReaders(ImageInputStream inputStream) {
    return ImageIO.getImageReaders(inputStream);
  }

  @Override
  public Set<MediaType> getSupportedReaderMediaType() {
    return ImmutableSet.copyOf(lookupMediaTypes(ImageIO.getReaderFormatNames()));
  }

  private Set<MediaType> lookupMediaTypes(String[] formatNames) {
    Set<MediaType> result = Sets.newHashSet();
    for (String format : formatNames) {
      // Format names with no known media type add nothing, and several names for one type collapse
      // into a single set entry.
      result.addAll(MediaType.lookupFormatName(format).asSet());
    }
    return result;
  }

}
