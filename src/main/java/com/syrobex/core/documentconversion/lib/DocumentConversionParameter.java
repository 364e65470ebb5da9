package com.syrobex.core.documentconversion.lib;

import static com.google.common.base.Preconditions.checkArgument;

import com.google.common.base.Optional;

import java.util.Map;

/**
 * Parameters for {@link DocumentConverter}.
 */
public enum DocumentConversionParameter {

  /**
   * The {@link MediaType} of the {@link java.io.InputStream} passed to
   * {@link DocumentConverter#convert DocumentConverter.convert()} (optional).
   */
  SourceMediaType(MediaType.class),

  /** The maximum desired width of the converted object (optional). */
  MaximumWidthInPixels(Integer.class),

  /** The maximum desired height of the converted object (optional). */
  MaximumHeightInPixels(Integer.class),

  /** The maximum desired pixel count of the converted object (optional). */
  MaximumPixelCount(Integer.class);

  /**
   * Declared value class of this parameter; every lookup must ask for exactly this type.
   */
  private final Class<?> mType;

  private DocumentConversionParameter(Class<?> type) {
    mType = type;
  }

  public Optional<Integer> getInteger(Map<DocumentConversionParameter, ?> parameterMap) {
    return getValue(Integer.class, parameterMap);
  }

  public Optional<MediaType> getMediaType(Map<DocumentConversionParameter, ?> parameterMap) {
    return getValue(MediaType.class, parameterMap);
  }

  private <T> Optional<T> getValue(
      Class<T> type,
      Map<DocumentConversionParameter, ?> parameterMap) {
    // Asking for the wrong type, such as getInteger on SourceMediaType, fails here even if the map
    // holds no value.
    checkArgument(mType == type, "Parameter %s is of type %s, not %s", name(), mType, type);

    Object value = parameterMap.get(this);
    if (value == null) {
      return Optional.absent();
    }

    // The map is untyped, so a value of the wrong class is rejected here with
    // IllegalArgumentException rather than failing later as a ClassCastException.
    checkArgument(
        mType.isAssignableFrom(value.getClass()),
        "Values for %s must be of type %s, not %s",
        name(),
        mType,
        value.getClass());

    // Unchecked cast; the type checks above guarantee value is a T.
    return Optional.of((T) value);
  }

}
