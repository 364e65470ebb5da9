package com.syrobex.core.documentconversion.lib;

import static com.google.common.base.Preconditions.checkArgument;

import com.google.common.base.Optional;

import java.awt.Dimension;
import java.util.Map;

/**
 * Utility methods for scaling images.
 */
public class ImageScaleUtilities {

  private ImageScaleUtilities() {
    // Utility classes should not have public or default constructors.
  }

  /**
   * Check that the specified parameter map provides consistent information about the maximum
   * pixel count, width, and height of the converted object.
   *
   * @param parameterMap
   *          parameters specifying maximum pixel count, width, and height of the converted
   *          object
   */
  static void checkConversionParameters(Map<DocumentConversionParameter, ?> parameterMap) {

    Optional<Integer> pixelCount = DocumentConversionParameter.MaximumPixelCount
        .getInteger(parameterMap);
    Optional<Integer> maxWidth = DocumentConversionParameter.MaximumWidthInPixels
        .getInteger(parameterMap);
    Optional<Integer> maxHeight = DocumentConversionParameter.MaximumHeightInPixels
        .getInteger(parameterMap);

    String msg = null;

    if (pixelCount.isPresent()) {
      if (maxWidth.isPresent() || maxHeight.isPresent()) {
        msg =
            String.format(
                "Cannot specify %s when specifying %s and/or %s",
                DocumentConversionParameter.MaximumPixelCount,
                DocumentConversionParameter.MaximumWidthInPixels,
                DocumentConversionParameter.MaximumHeightInPixels);
      }
      else if (pixelCount.get() < 1) {
        msg =
            String.format(
                "Invalid %s value: %s",
                DocumentConversionParameter.MaximumPixelCount,
                pixelCount.get());
      }
    }
    else {
      if (maxWidth.isPresent() && maxWidth.get() < 1) {
        msg =
            String.format(
                "Invalid %s value: %s",
                DocumentConversionParameter.MaximumWidthInPixels,
                maxWidth.get());
      }
      // When both width and height are invalid, only the height message survives.
      if (maxHeight.isPresent() && maxHeight.get() < 1) {
        msg =
            String.format(
                "Invalid %s value: %s",
                DocumentConversionParameter.MaximumHeightInPixels,
                maxHeight.get());
      }
    }

    if (msg != null) {
      throw new IllegalArgumentException(msg);
    }
  }

  /**
   * Scale rectangle defined by aspect ratio to meet the specified number of maximum pixels.
   *
   * @param aspectRatio
   *          desired aspect ratio
   * @param maximumPixelCount
   *          maximum number of pixels
   * @return {@link Dimension} specifying width and height
   */
  static Dimension scaleToFit(float aspectRatio, int maximumPixelCount) {
    checkArgument(aspectRatio > 0f);
    checkArgument(maximumPixelCount > 0);

    // maxPixelCount = w * h;
    // aspectRatio = w / h;
    // ==> maxPixelCount = w * w / aspectRatio
    // ==> w = sqrt(maxPixelCount * aspectRatio)
    long width = Math.round(Math.sqrt(maximumPixelCount * aspectRatio));
    // Because of rounding, width * height may slightly exceed maximumPixelCount.
    long height = Math.round(width / aspectRatio);
    if (width > Integer.MAX_VALUE || height > Integer.MAX_VALUE) {
      throw new IllegalStateException(
          String.format(
              "Integer overflow for aspect ratio %s and maximum pixel count %s: %s x %s",
              aspectRatio,
              maximumPixelCount,
              width,
              height));
    }

    return new Dimension((int) width, (int) height);
  }

  /**
   * Return a new width and height that fit within specified maximum values, preserving aspect
   * ratio.
   *
   * @return {@link Dimension} specifying width and height; this value will be absent if no
   *         scaling is required based on parameters.
   */
  static Optional<Dimension> scaleSize(
      Map<DocumentConversionParameter, ?> parameterMap,
      int imageWidth,
      int imageHeight) {
    checkConversionParameters(parameterMap);

    Optional<Integer> optionalMaximumPixelCount = DocumentConversionParameter.MaximumPixelCount
        .getInteger(parameterMap);
    Optional<Integer> optionalMaxWidth = DocumentConversionParameter.MaximumWidthInPixels
        .getInteger(parameterMap);
    Optional<Integer> optionalMaxHeight = DocumentConversionParameter.MaximumHeightInPixels
        .getInteger(parameterMap);

    if (optionalMaximumPixelCount.isPresent()) {
      return scaleSize(imageWidth, imageHeight, optionalMaximumPixelCount.get());
    }

    return scaleSize(imageWidth, imageHeight, optionalMaxWidth, optionalMaxHeight);
  }

  private static Optional<Dimension> scaleSize(
      int imageWidth,
      int imageHeight,
      Optional<Integer> optionalMaximumWidth,
      Optional<Integer> optionalMaximumHeight) {

    if (!optionalMaximumWidth.isPresent() && !optionalMaximumHeight.isPresent()) {
      return Optional.absent();
    }

    // Missing limits become Integer.MAX_VALUE, which never constrains the size.
    Integer MAX_VALUE = Integer.MAX_VALUE; // Boxed for Optional.or().
    int maxWidth = optionalMaximumWidth.or(MAX_VALUE);
    int maxHeight = optionalMaximumHeight.or(MAX_VALUE);

    if (imageWidth <= maxWidth && imageHeight <= maxHeight) {
      return Optional.absent();
    }

    int width = imageWidth;
    int height = imageHeight;
    float aspectRatio = (float) width / height;
    if (imageWidth > maxWidth) {
      // Example: 4000x3000 limited to 800x800 gives a scaled height of 600, below 800, so the
      // result is 800x600.
      int scaledHeight = Math.round(maxWidth / aspectRatio);
      if (scaledHeight < maxHeight) {
        float targetHeight = (float) maxWidth / imageWidth * imageHeight;
        return Optional.of(new Dimension(maxWidth, (int) targetHeight));
      }
    }

    // Fit to the height limit, which also covers a width-scaled height not below maxHeight; the
    // width is truncated toward zero.
    float targetWidth = (float) maxHeight / imageHeight * imageWidth;
    return Optional.of(new Dimension((int) targetWidth, maxHeight));
  }

  /**
   * Ensures that image dimensions fit within a total number of allowed pixels.
   */
  private static Optional<Dimension> scaleSize(
      int imageWidth,
      int imageHeight,
      int maximumPixelCount) {

    checkArgument(maximumPixelCount > 0);
    checkArgument(imageWidth > 0 && imageHeight > 0);

    // The product is computed as a long so large images cannot overflow int.
    if ((long) imageWidth * imageHeight <= maximumPixelCount) {
      return Optional.absent();
    }

    float aspectRatio = (float) imageWidth / imageHeight;
    return Optional.of(scaleToFit(aspectRatio, maximumPixelCount));
  }

}
