package com.syrobex.lib.dicomtools;

import com.garberex.dicom.DDict;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.TagValue;
import com.syrobex.lib.logging.DebugManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * A helper class to access values inside a {@link DicomObject}.
 */
public class DicomObjectValueAccessor extends AbstractDicomValueAccessor {

  private final DicomObject mDicomObject;

  public DicomObjectValueAccessor(final DicomObject dicomObject) {
    mDicomObject = dicomObject;
  }

  /**
   * Checks whether the tag exists in the wrapped object; it may still have no value.
   */
  public boolean isPresent(final int dicomTag) {
    return isPresent(mDicomObject, dicomTag);
  }

  @Override
  public Object getElementValue(final int dicomTag) {
    return getElementValue(mDicomObject, dicomTag);
  }

  @Override
  public int[] getTags() {
    return getTags(mDicomObject);
  }

  public DicomObject getDicomObject() {
    return mDicomObject;
  }

  /**
   * This method will allow access to the value of a tag inside a {@link DicomObject}.
   * 
   * @param dicomObject
   *          object to look in.
   * @param tag
   *          tag to lookup value.
   * @return <code>null</code> if the tag has no value, an array of {@link DicomValueAccessor} for
   *         a sequence, an <code>Object[]</code> for OW and multi-valued tags, otherwise the
   *         single value.
   * @see DicomObject#get(int)
   * @see #createSequenceElementAccessor(DicomObject, int)
   * 
   */
  public static Object getElementValue(final DicomObject dicomObject, final int tag) {
    final int length = dicomObject.getSize(tag);
    // A size of 0 or less means no value, so null is returned.
    if (length <= 0) {
      return null;
    }

    int type;
    try {
      type = dicomObject.getType(tag);
    } catch (final DicomException exception) {
      DebugManager.getDefault().printException("Unable to get the VR type for tag ", exception);
      return null;
    }

    // The order of the checks matters: a sequence tag is also an array according to isArray, so it
    // must be tested first.
    if (DicomTagMultiplicity.isSequence(tag)) {
      return getSequence(dicomObject, tag, length);
    } else if (type == 24) {
      return getOWElementValue(dicomObject, tag);
    } else if (DicomTagMultiplicity.isArray(tag)) {
      return getElementArray(dicomObject, tag, length);
    } else {
      return fixValueDataType(dicomObject.get(tag));
    }
  }

  private static DicomValueAccessor[] getSequence(final DicomObject dicomObject, final int tag,
                                                  final int length) {
    final DicomValueAccessor[] result = new DicomValueAccessor[length];
    for (int i = 0; i < length; i++) {
      // Each item is wrapped lazily, and its values are read only when requested.
      result[i] = createSequenceElementAccessor((DicomObject) dicomObject.get(tag, i), tag);
    }
    return result;
  }

  private static DicomValueAccessor createSequenceElementAccessor(final DicomObject dicomSequenceElement,
                                                                  final int tag) {
    return new AbstractDicomValueAccessor() {
      @Override
      public Object getElementValue(final int tag) {
        return DicomObjectValueAccessor.getElementValue(dicomSequenceElement, tag);
      }

      @Override
      public int[] getTags() {
        return DicomObjectValueAccessor.getTags(dicomSequenceElement);
      }
    };
  }

  public static boolean isPresent(final DicomObject dicomObject, final int dicomTag) {
    final int length = dicomObject.getSize(dicomTag);
    // A size of 0 counts as present, while getElementValue returns null for it.
    return length >= 0;
  }

  private static Object getOWElementValue(final DicomObject dicomObject, final int tag) {
    final byte[] lowPixelData = (byte[]) dicomObject.get(tag);
    // Byte order follows the object's transfer syntax, and each pair of bytes becomes one signed
    // 16-bit value, so 0xFFFF is -1.
    final ByteOrder order =
        JdtUtil.isLittleEndian(JdtUtil.getTransferSyntax(dicomObject)) ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
    final ShortBuffer buffer = ByteBuffer.wrap(lowPixelData).order(order).asShortBuffer();
    buffer.rewind();

    // The capacity is the byte length divided by two; an odd trailing byte is dropped.
    final Object[] result = new Object[buffer.capacity()];
    int i = 0;
    while (buffer.hasRemaining()) {
      result[i++] = new Integer(buffer.get());
    }
    return result;
  }

  private static Object getElementArray(final DicomObject dicomObject, final int tag, final int length) {
    final Object[] result = new Object[length];
    for (int i = 0; i < length; i++) {
      result[i] = fixValueDataType(dicomObject.get(tag, i));
    }
    return result;
  }

  /**
   * Converts {@link Short} values to {@link Integer}; other values are returned unchanged.
   * 
   * @param value
   *          the value to fix.
   * @return the fixed value.
   */
  private static Object fixValueDataType(final Object value) {
    if (value instanceof Short) {
      return new Integer(((Short) value).intValue());
    } else {
      return value;
    }
  }

  private static int[] getTags(final DicomObject object) {
    final Enumeration elements = object.enumerateVRs(false);
    final List tags = new ArrayList();
    while (elements.hasMoreElements()) {
      TagValue tagValue = (TagValue) elements.nextElement();
      // Converts each group/element pair into the library's own tag key.
      tags.add(DDict.lookupDDict(tagValue.getGroup(), tagValue.getElement()));
    }
    return toIntArray(tags);
  }

  private static int[] toIntArray(final List list) {
    final int[] result = new int[list.size()];
    for (int i = 0; i < list.size(); i++) {
      result[i] = ((Integer) list.get(i)).intValue();
    }
    return result;
  }

  public static int getPixelValueShift(final DicomValueAccessor dicomTagValueAccessor) {
    Object pixelRepresentation = dicomTagValueAccessor.getElementValue(478);
    // Make sure that PixelRepresentation value has an integer type
    if (!(pixelRepresentation instanceof Integer)) {
      // A missing or non-integer value gives a shift of 0.
      return 0;
    }

    Object bitsStored = dicomTagValueAccessor.getElementValue(476);
    if (!(bitsStored instanceof Integer)) {
      return 0;
    }

    int bitsStoredValue = ((Integer) bitsStored).intValue();
    int pixelRepresentationValue = ((Integer) pixelRepresentation).intValue();
    if (pixelRepresentationValue == 0) {
      return 0;
    } else {
      // Signed pixel representation: shift by half of the stored value range
      return 1 << (bitsStoredValue - 1);
    }
  }
}
