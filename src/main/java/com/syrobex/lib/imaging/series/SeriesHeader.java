/*
 * Abstract per-series cache of DICOM header values, read by index, with ANY_FRAME (-1) asking for
 * the study or series value. A subclass supplies getElementValue(int, int) and can override the
 * per-image getters. Each ImageId overload converts the ImageId to its series-header index and
 * delegates. Base getters return empty strings, null or empty lists, or throw
 * SeriesHeaderMissingValueException, after checking the index against getNumberOfImages. A lazily
 * rebuilt immutable map from PersistentImageId (series UID, SOP instance UID, frame number) to
 * ImageId backs the lookups by UID.
 */
package com.syrobex.lib.imaging.series;

import StringUtilities.StringCheck;
import StringUtilities.StringJoin;

import com.garberex.dicom.DDate;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.Person;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.syrobex.datamodels.dicom.SeriesType;
import com.syrobex.lib.dicomtools.AbstractImageDicomValueAccessor;
import com.syrobex.lib.dicomtools.CustomDDictEntries;
import com.syrobex.lib.dicomtools.DicomTagMultiplicity;
import com.syrobex.lib.dicomtools.ImageDicomValueAccessor;
import com.syrobex.lib.imaging.DisplayShutter;
import com.syrobex.lib.imaging.ImageAcquisitionMatrix;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.ViewCode;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * This class provides a cache of values read from a DicomObject file.
 */
public abstract class SeriesHeader {
  /**
   * Special index that causes getElementValue to fetch the value from the study or series
   */
  public static final int ANY_FRAME = -1;

  /**
   * Negative tag keys that sit alongside the numeric keys; both head the list returned by
   * getSupportedTags, so getValueAccessor exposes them.
   */
  public static final int dImsSourceAeTitle = -1;
  public static final int dImsInstitutionCode = -2;

  public SeriesHeader() {
  }

  /**
   * Default ignores the instance and reports nothing added.
   */
  public List addSopInstance(DicomObject sopInstance) {
    return Collections.emptyList();
  }

  /**
   * Default never replaces anything and always answers false.
   */
  public boolean replaceSopInstance(DicomObject sopInstance) {
    return false;
  }

  /**
   * Is there a pixel data element that holds a sequence of items rather than a single value?
   *
   * @param imageId the image to look at
   *
   * @return true if there is an encapsulated pixel data buffer
   */
  public boolean hasEncapsulatedImageData(ImageId imageId) {
    return false;
  }

  /**
   * Return true if the header has a value for the given tag
   */
  public final boolean hasElement(int dicomTag) {
    // A null value is the only sign of absence; this form looks the tag up with ANY_FRAME.
    return getElementValue(dicomTag) != null;
  }

  /**
   * Return true if the header has a value for the given tag
   */
  public final boolean hasElement(ImageId imageId, int dicomTag) {
    return getElementValue(imageId, dicomTag) != null;
  }

  public final Object getElementValue(ImageId imageId, int dicomTag) {
    // The ImageId is reduced to its series-header index, so the value is the one for that image.
    return getElementValue(imageId.getSeriesHeaderIndex(), dicomTag);
  }

  /**
   * Index ANY_FRAME (-1) requests the study- or series-level value, and any other index names an
   * image. A null result means the element is absent, and hasElement relies on that.
   */
  public abstract Object getElementValue(int sopInstanceIndex, int dicomTag);

  public final Object getElementValue(int dicomTag) {
    Object value = getElementValue(ANY_FRAME, dicomTag);
    // checkArrayReturn only asserts, so it changes nothing when assertions are disabled.
    checkArrayReturn(dicomTag, value);
    return value;
  }

  /**
   * Convenience form that Returns the given header value or the passed default value if the header value was not found
   *
   * @param defaultValue value to return if this header element is not found in the header
   */
  public final Object getElementValue(ImageId imageId, int dicomTag, Object defaultValue) {
    Object value = getElementValue(imageId, dicomTag);
    checkArrayReturn(dicomTag, value);
    // The default replaces only null; a present value with the wrong shape is still returned as it
    // is.
    return value == null ? defaultValue : value;
  }

  public final Object getElementValue(int dicomTag, Object defaultValue) {
    Object value = getElementValue(dicomTag);
    checkArrayReturn(dicomTag, value);
    return value == null ? defaultValue : value;
  }

  public final String getElementValueString(int dicomTag, String defaultValue) {
    // The cast throws ClassCastException when the stored value is not a String, for example an
    // array, and the default is then never reached.
    String value = (String) getElementValue(dicomTag);
    checkArrayReturn(dicomTag, value);
    return value == null ? defaultValue : value;
  }

  public final String getElementValueString(ImageId imageId, int dicomTag, String defaultValue) {
    String value = (String) getElementValue(imageId, dicomTag);
    checkArrayReturn(dicomTag, value);
    return value == null ? defaultValue : value;
  }

  public final double getElementValueDouble(ImageId imageId, int dicomTag, double defaultValue) {
    // Any Number subtype is accepted, and a Float 1.5f becomes 1.5.
    Number value = (Number) getElementValue(imageId, dicomTag);
    checkArrayReturn(dicomTag, value);
    return value == null ? defaultValue : value.doubleValue();
  }

  public final int getElementValueInt(int dicomTag, int defaultValue) {
    Number value = (Number) getElementValue(dicomTag);
    checkArrayReturn(dicomTag, value);
    // intValue truncates, so a stored 2.7 gives 2.
    return value == null ? defaultValue : value.intValue();
  }

  public final int getElementValueInt(ImageId imageId, int dicomTag, int defaultValue) {
    Number value = (Number) getElementValue(imageId, dicomTag);
    checkArrayReturn(dicomTag, value);
    return value == null ? defaultValue : value.intValue();
  }

  public final String getElementUiString(ImageId imageId, int dicomTag) {
    return getElementUiString(dicomTag, getElementValue(imageId, dicomTag));
  }

  public final String getElementUiString(int dicomTag) {
    return getElementUiString(dicomTag, getElementValue(dicomTag));
  }

  /**
   * The index goes straight to getElementValue, so ANY_FRAME is allowed here.
   */
  public final String getElementUiString(int sopInstanceIndex, int dicomTag) {
    return getElementUiString(dicomTag, getElementValue(sopInstanceIndex, dicomTag));
  }

  /**
   * Formats a value for display: null gives "", a String is returned as is, an array is joined
   * according to its tag, DDate and Person use their DICOM string form, and anything else uses
   * toString.
   */
  public static String getElementUiString(int dicomTag, Object value) {
    checkArrayReturn(dicomTag, value);
    String result = "";

    if (value != null) {
      if (value instanceof String) {
        result = (String) value;
      } else if (value instanceof Object[]) {
        Object[] arrayValue = (Object[]) value;

        // Tags 102 and 154 are joined without brackets, so {"A","B"} becomes "A, B". Tag 473 is
        // shown as "[a, b]" only when it has exactly two values; any other length gives "". Every
        // other tag is bracketed.
        switch (dicomTag) {
        case 102:
        case 154:
          result = StringJoin.arrayJoin(arrayValue, ", ");
          break;
        case 473:
          if (arrayValue.length != 2) {
            result = "";
            break;
          }
          // two values: falls through to the bracketed form
        default:
          result = "[" + StringJoin.arrayJoin(arrayValue, ", ") + "]";
          break;
        }
      } else if (value instanceof DDate) {
        result = ((DDate) value).toDICOMString();
      } else if (value instanceof Person) {
        result = ((Person) value).toDICOMString();
      } else {
        result = value.toString();
      }
    }

    return result;
  }

  /**
   * The expected shape per tag comes from DicomTagMultiplicity; the check runs only when
   * assertions are enabled.
   */
  private static void checkArrayReturn(int dicomTag, Object value) {
    if (value == null) {
      return;
    }
    if (DicomTagMultiplicity.isArray(dicomTag)) {
      assert value instanceof Object[] : "Expected array but got scalar [" + value + "]";
    } else {
      assert !(value instanceof Object[]) : "Expected scalar but got array";
    }
  }

  public void checkIndex(int imageIndex) {
    // Valid indices run from 0 to getNumberOfImages() - 1. With the base count of 0, every base
    // getter that takes an index throws here before reaching its own default.
    if (imageIndex < 0 || imageIndex >= getNumberOfImages()) {
      throw new IndexOutOfBoundsException("SeriesHeader index out of range: " + imageIndex);
    }
  }

  /**
   * The study, series and patient getters return "" by default rather than null.
   */
  public String getStudyInstanceUid() {
    return "";
  }

  public String getStudyId() {
    return "";
  }

  public String getStudyDate() {
    return "";
  }

  public String getStudyTime() {
    return "";
  }

  public String getStudyDescription() {
    return "";
  }

  public String getStudyAccessionNumber() {
    return "";
  }

  public String getStudyReferringPhysiciansName() {
    return "";
  }

  public String getRequestedProcedureId() {
    return "";
  }

  public String getScheduledProcedureStepId() {
    return "";
  }

  public String getSeriesInstanceUid() {
    return "";
  }

  public String getSeriesDate() {
    return "";
  }

  public String getSeriesTime() {
    return "";
  }

  public String getSeriesDescription() {
    return "";
  }

  public String getSeriesNumber() {
    return "";
  }

  public String getSeriesModality() {
    return "";
  }

  public String getSeriesInstitutionName() {
    return "";
  }

  public String getFrameOfReferenceUid() {
    return "";
  }

  public String getImageAcquisitionNumber(int imageIndex) {
    return "";
  }

  public String getPatientName() {
    return "";
  }

  public String getPatientId() {
    return "";
  }

  public String getPatientBirthDate() {
    return "";
  }

  public String getPatientSex() {
    return "";
  }

  public String getPatientAge() {
    return "";
  }

  public int getNumberOfImages() {
    return 0;
  }

  /**
   * After a valid index this default always throws, so callers must handle the checked exception.
   */
  public int getImagePixelValueShift(int imageIndex) throws SeriesHeaderMissingValueException {
    checkIndex(imageIndex);
    throw new SeriesHeaderMissingValueException();
  }

  public final int getImagePixelValueShift(ImageId imageId) throws SeriesHeaderMissingValueException {
    return getImagePixelValueShift(imageId.getSeriesHeaderIndex());
  }

  public final String getImageSopInstanceUid(ImageId imageId) {
    return getImageSopInstanceUid(imageId.getSeriesHeaderIndex());
  }

  public String getImageSopInstanceUid(int imageIndex) {
    checkIndex(imageIndex);
    return "";
  }

  public int getImageInstanceNumber(int imageIndex) throws SeriesHeaderMissingValueException {
    checkIndex(imageIndex);
    throw new SeriesHeaderMissingValueException();
  }

  public int getImageEchoNumber(int imageIndex) throws SeriesHeaderMissingValueException {
    checkIndex(imageIndex);
    throw new SeriesHeaderMissingValueException();
  }

  public final int getImageFrameNumber(ImageId imageId) throws SeriesHeaderMissingValueException {
    return getImageFrameNumber(imageId.getSeriesHeaderIndex());
  }

  /**
   * A missing frame number is reported as 0; the persistent id map and getValueAccessor both use
   * this value.
   */
  public final int getImageFrameNumberNoThrow(ImageId imageId) {
    try {
      return getImageFrameNumber(imageId);
    } catch (SeriesHeaderMissingValueException e) {
      return 0;
    }
  }

  /**
   * Default throws after the bounds check; getImageFrameNumberNoThrow turns that into 0.
   */
  public int getImageFrameNumber(int imageIndex) throws SeriesHeaderMissingValueException {
    checkIndex(imageIndex);
    throw new SeriesHeaderMissingValueException();
  }

  public int getImageNumberOfFrames(int imageIndex) throws SeriesHeaderMissingValueException {
    checkIndex(imageIndex);
    throw new SeriesHeaderMissingValueException();
  }

  public String getImagePhotometricInterpretation(int imageIndex) {
    checkIndex(imageIndex);
    return "";
  }

  public int getImageRows(int imageIndex) throws SeriesHeaderMissingValueException {
    checkIndex(imageIndex);
    throw new SeriesHeaderMissingValueException();
  }

  public int getImageColumns(int imageIndex) throws SeriesHeaderMissingValueException {
    checkIndex(imageIndex);
    throw new SeriesHeaderMissingValueException();
  }

  public final boolean hasImagePercentile(ImageId imageId, String percentile) {
    return hasImagePercentile(imageId.getSeriesHeaderIndex(), percentile);
  }

  public boolean hasImagePercentile(int imageIndex, String percentile) {
    checkIndex(imageIndex);
    return false;
  }

  public final double getImagePercentile(ImageId imageId, String percentile)
      throws SeriesHeaderMissingValueException {
    return getImagePercentile(imageId.getSeriesHeaderIndex(), percentile);
  }

  public double getImagePercentile(int imageIndex, String percentile)
      throws SeriesHeaderMissingValueException {
    checkIndex(imageIndex);
    throw new SeriesHeaderMissingValueException();
  }

  public double[] getImageWindowLevelCentres(int imageIndex) throws SeriesHeaderMissingValueException {
    checkIndex(imageIndex);
    throw new SeriesHeaderMissingValueException();
  }

  public double[] getImageWindowLevelWidths(int imageIndex) throws SeriesHeaderMissingValueException {
    checkIndex(imageIndex);
    throw new SeriesHeaderMissingValueException();
  }

  public double getImageRescaleIntercept(int imageIndex) throws SeriesHeaderMissingValueException {
    checkIndex(imageIndex);
    throw new SeriesHeaderMissingValueException();
  }

  public double getImageRescaleSlope(int imageIndex) throws SeriesHeaderMissingValueException {
    checkIndex(imageIndex);
    throw new SeriesHeaderMissingValueException();
  }

  public final ImageAcquisitionMatrix getImageAcquisitionMatrix(ImageId imageId) {
    return getImageAcquisitionMatrix(imageId.getSeriesHeaderIndex());
  }

  public ImageAcquisitionMatrix getImageAcquisitionMatrix(int imageIndex) {
    checkIndex(imageIndex);
    // Default yields null once the index is valid, so callers must check for null.
    return null;
  }

  public final DisplayShutter getImageDisplayShutter(ImageId imageId) {
    return getImageDisplayShutter(imageId.getSeriesHeaderIndex());
  }

  public DisplayShutter getImageDisplayShutter(int imageIndex) {
    checkIndex(imageIndex);
    return null;
  }

  public List getImageBitmapOverlayDescriptors(ImageId imageId) {
    return getImageBitmapOverlayDescriptors(imageId.getSeriesHeaderIndex());
  }

  public List getImageBitmapOverlayDescriptors(int imageIndex) {
    checkIndex(imageIndex);
    // Unlike the source-descriptor and view-code getters, the default here is an empty list, not
    // null.
    return Collections.emptyList();
  }

  public final ImageId getImageId(int imageIndex) {
    // Same range as checkIndex, but the message shows the bounds: index 5 with 3 images reports
    // "[0,2]".
    if (imageIndex < 0 || imageIndex >= getNumberOfImages()) {
      throw new IndexOutOfBoundsException(
          "image index " + imageIndex + " not in range [0," + (getNumberOfImages() - 1) + "]");
    }
    return new ImageId(imageIndex);
  }

  public final ImageId findImageId(String sopInstanceUid, int frameNumber) {
    Preconditions.checkNotNull(sopInstanceUid);
    // A negative frame number means any frame. The first element of an unordered HashSet is
    // returned, so which match wins is unspecified, and the result is null when nothing matches.
    // Otherwise the exact key is built with this series's own UID.
    if (frameNumber < 0) {
      Set imageIds = findImageIds(sopInstanceUid);
      return imageIds.isEmpty() ? null : (ImageId) imageIds.iterator().next();
    } else {
      return findImageId(new PersistentImageId(getSeriesInstanceUid(), sopInstanceUid, frameNumber));
    }
  }

  /**
   * Finds all the ImageIds matching an SOP Instance UID.
   */
  public final Set<ImageId> findImageIds(String sopInstanceUid) {
    Preconditions.checkNotNull(sopInstanceUid);
    // This fetch may first rebuild the map; the scan then checks every key against the UID.
    Map<PersistentImageId, ImageId> persitentImageIds = getPersistentImageIdMap();
    Set<ImageId> imageIds = new HashSet<>();
    for (PersistentImageId persistentImageId : persitentImageIds.keySet()) {
      if (sopInstanceUid.equals(persistentImageId.getSopInstanceUid())) {
        imageIds.add(persitentImageIds.get(persistentImageId));
      }
    }

    return imageIds;
  }

  public final ImageId findImageId(PersistentImageId persistentImageId) {
    // Returns null when no image has that persistent id.
    return getPersistentImageIdMap().get(persistentImageId);
  }

  public final Set<ImageId> getImageIds() {
    Set<ImageId> imgIds = new HashSet<>();
    // Builds one ImageId for each index from 0 to count - 1, with getImageId doing the bounds
    // check.
    for (int imageIndex = 0; imageIndex < getNumberOfImages(); imageIndex++) {
      imgIds.add(getImageId(imageIndex));
    }

    return imgIds;
  }

  public Set getSopInstances() {
    // Indices that share a SOP instance UID collapse into one entry, so the set can be smaller
    // than the image count.
    Set sopInstanceUids = new HashSet();
    for (int imageIndex = 0; imageIndex < getNumberOfImages(); imageIndex++) {
      String sopInstanceUid = getImageSopInstanceUid(imageIndex);
      sopInstanceUids.add(sopInstanceUid);
    }

    return sopInstanceUids;
  }

  public ImageDicomValueAccessor getValueAccessor(final ImageId imageId) {
    // The frame index is fixed when the accessor is created, while element values are read through
    // imageId on each call.
    int frameIndex = getImageFrameNumberNoThrow(imageId);

    return new AbstractImageDicomValueAccessor(frameIndex) {
      @Override
      public Object getElementValue(int tag) {
        return SeriesHeader.this.getElementValue(imageId, tag);
      }

      @Override
      public int[] getTags() {
        return SeriesHeader.getSupportedTags();
      }
    };

  }

  /**
   * A new array is built on each call, so a caller that changes it does not affect later results.
   * It mixes the negative keys, plain numeric keys and CustomDDictEntries keys.
   */
  public static int[] getSupportedTags() {
    return new int[] {
      dImsSourceAeTitle, dImsInstitutionCode, 425, 427, 64, 70, 95, 77, 88, 1419, 1206, 426, 65, 71, 97, 100, 98,
      428, 81, 84, 85, 195, 442, 429, 66, 72, 147, 148, 150, 152, 157, 177, 479, 480, 63, 62, 430, 219, 464, 462,
      440, 441, 436, 466, 467, 461, 475, 476, 477, 478, 470, 487, 488, 492, 489, 490,
      CustomDDictEntries.VOI_LUT_FUNCTION.getKey(), 214, 215, 332, 331, 337, 205, 221, 206, 299, 298, 300,
      CustomDDictEntries.SPIRAL_PITCH_FACTOR.getKey(), 280, 224, 330, 473, 182, 380, 276, 451, 179, 241, 459,
      213, 320, 207, 321, 154, 159, 1207, 102, 239, 381, 122, 220, 277, 278, 346, 347, 1308, 341, 384, 323,
      185, 216, 225, 226, 445, 444, 227, 173, 101, 443, 450, 1263, 1264, 1265, 319, 1301, 187, 504, 1313, 134,
      204, 229, 254, 541, 485, CustomDDictEntries.PIXEL_PADDING_RANGE_LIMIT.getKey(), 1211, 123,
      CustomDDictEntries.PARTIAL_VIEW_CODE_SEQUENCE.getKey(), 658, 279, 1312, 1530, 1531, 1318, 385, 505, 510,
      494, 495, 496, 498, 499, 500, 228, 236, 105, 86, 1277, 1278, 1279, 1317, 1219, 1564, 94, 346, 973, 659,
      1899, 1900, 1847,
    };
  }

  public static DDate createDDate(String dateValue) {
    // Blank input gives null rather than a DDate.
    if (StringCheck.isStringBlank(dateValue)) {
      return null;
    }
    return new DDate(dateValue);
  }

  public static Person createPerson(String personName) {
    // Blank input gives null rather than a Person.
    if (StringCheck.isStringBlank(personName)) {
      return null;
    }
    return new Person(personName);
  }

  /**
   * Get the list of source images for this image (the reference images if this was a presentation state) Note: the
   * returned list could contain ImageIds for images that are not loaded
   *
   * @return a List of SourceImageDescriptors or null if there is none
   */
  public List getSourceImageDescriptors(ImageId imageId) {
    return getSourceImageDescriptors(imageId.getSeriesHeaderIndex());
  }

  public List getSourceImageDescriptors(int imageIndex) {
    checkIndex(imageIndex);
    // Default null means no source images, and callers must test for it.
    return null;
  }

  public ViewCode getViewCode(ImageId imageId) {
    return getViewCode(imageId.getSeriesHeaderIndex());
  }

  public ViewCode getViewCode(int imageIndex) {
    checkIndex(imageIndex);
    return null;
  }

  public List getPartialViewCodes(ImageId imageId) {
    return getPartialViewCodes(imageId.getSeriesHeaderIndex());
  }

  public List getPartialViewCodes(int imageIndex) {
    checkIndex(imageIndex);
    return null;
  }

  public SeriesType getSeriesType() {
    // The exception names the concrete subclass, which identifies the header type that met a PR
    // series.
    if (!getSeriesModality().equals("PR")) { // presentation states don't have their own series type
      return SeriesType.UNKNOWN;
    } else {
      throw new UnsupportedOperationException(getClass().getSimpleName());
    }
  }

  public static Object[] doubleVectorToArray(Vector doubleVect, int expectedLength) {
    // Returns null for a null vector or a length mismatch: [1.0, 2.5] with expectedLength 2 gives
    // Floats {1.0, 2.5}, but with 3 it gives null. Each element must be a Double or the cast
    // throws, and it is narrowed to float precision.
    if (doubleVect == null || doubleVect.size() != expectedLength) {
      return null;
    } else {
      Object[] floatArray = new Object[expectedLength];
      for (int elementNum = 0; elementNum < expectedLength; elementNum++) {
        floatArray[elementNum] = new Float(((Double) doubleVect.get(elementNum)).floatValue());
      }
      return floatArray;
    }
  }

  /**
   * Forces the persistent image id map to be rebuilt on its next use, e.g. after images were added to this header.
   */
  public void updatePersistentImageIdMap() {
    // Only sets a flag; the rebuild happens on the next lookup.
    mPersisentImageIdMapSupplier.forceUpdate();
  }

  /**
   * One supplier per header owns the cached map, and every UID lookup goes through it.
   */
  private final PersistentImageIdMapSupplier mPersisentImageIdMapSupplier = new PersistentImageIdMapSupplier();

  /**
   * Caches the map from persistent id to ImageId and rebuilds it on demand.
   */
  private class PersistentImageIdMapSupplier implements Supplier<ImmutableMap<PersistentImageId, ImageId>> {
    private ImmutableMap<PersistentImageId, ImageId> mPersistentImageIdMap = null;
    /**
     * Volatile so that forceUpdate, which is not synchronized, is seen by the synchronized get on
     * other threads.
     */
    private volatile boolean mUpdate = true;

    /**
     * The map starts null, but mUpdate starts true and || short-circuits, so the first call builds
     * the map before its size is read. The map is also rebuilt whenever the image count no longer
     * matches its size.
     */
    @Override
    public synchronized ImmutableMap<PersistentImageId, ImageId> get() {
      // rebuilt when forced or when the number of images has changed
      if (mUpdate || mPersistentImageIdMap.size() != getNumberOfImages()) {
        mPersistentImageIdMap = computePersistentImageIdMap();
        mUpdate = false;
      }

      return mPersistentImageIdMap;
    }

    private void forceUpdate() {
      mUpdate = true;
    }

    private ImmutableMap<PersistentImageId, ImageId> computePersistentImageIdMap() {
      // Keys combine the series UID, the SOP UID and the frame number (0 when missing). A later
      // image with an equal key overwrites the earlier one in the HashMap, and copyOf gives an
      // immutable snapshot that callers cannot alter.
      Map<PersistentImageId, ImageId> persistentImageIdMap = Maps.newHashMap();
      String seriesInstanceUid = getSeriesInstanceUid();

      for (ImageId imageId : getImageIds()) {
        persistentImageIdMap.put(new PersistentImageId(seriesInstanceUid, getImageSopInstanceUid(imageId),
            getImageFrameNumberNoThrow(imageId)), imageId);
      }
      return ImmutableMap.copyOf(persistentImageIdMap);
    }
  }

  private Map<PersistentImageId, ImageId> getPersistentImageIdMap() {
    // Every UID-based lookup comes through here and so may trigger a rebuild.
    return mPersisentImageIdMapSupplier.get();
  }
}
