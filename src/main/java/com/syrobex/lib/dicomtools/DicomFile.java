package com.syrobex.lib.dicomtools;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;

/**
 * A DICOM file on disk: its header is read or written through the toolkit, its pixel data through
 * a {@link PixelFile} placed at the pixel data value.
 */
public class DicomFile implements DicomFileCloseable {

  /**
   * Tags are written as group << 16 | element, the form readElementHeader returns.
   * UNDEFINED_LENGTH is the length field 0xFFFFFFFF read as an int.
   */
  private static final int IMPLICIT_VR_LITTLE_ENDIAN = 8193;
  private static final int PIXEL_DATA = 0x7fe00010;
  private static final int ITEM = 0xfffee000;
  private static final int ITEM_DELIMITATION = 0xfffee00d;
  private static final int SEQUENCE_DELIMITATION = 0xfffee0dd;
  private static final int UNDEFINED_LENGTH = -1;
  /** The VRs whose explicit header holds two reserved bytes and a four byte length. */
  private static final List<String> LONG_VRS = Arrays.asList("OB", "OW", "OF", "OD", "OL", "OV", "SQ", "UC", "UR", "UT", "UN", "SV", "UV");

  private final File mFile;
  /** The transfer syntax to write in; 0 writes in the header's own. */
  private int mTransferSyntax = 0;
  private DicomObject mHeader = null;
  private int mHeaderTransferSyntax = IMPLICIT_VR_LITTLE_ENDIAN;
  private long mPixelDataOffset = -1;
  private PixelFile mPixelFile = null;

  public DicomFile(File file) {
    mFile = file;
  }

  public File getFile() {
    return mFile;
  }

  public void setTransferSyntax(int transferSyntax) {
    mTransferSyntax = transferSyntax;
  }

  /**
   * @return the transfer syntax of the header read or written, else the one set to write in
   */
  public int getTransferSyntaxCode() {
    // Once a header has been read or written, its own syntax wins over the one set.
    return mHeader != null || mTransferSyntax == 0 ? mHeaderTransferSyntax : mTransferSyntax;
  }

  /**
   * @return whether the header has been read from or written to the file
   */
  public boolean isInitialized() {
    return mHeader != null;
  }

  /**
   * Reads the header; the pixel data value is skipped, not read.
   */
  public DicomObject readHeader() throws IOException, DicomException {
    // The fields are set only after the read succeeds, so a failed read keeps the earlier state.
    // The pixel data is found again on the next getPixelFile call.
    DicomObject header = JdtUtil.readDicomObject(mFile, false);
    mHeaderTransferSyntax = JdtUtil.getTransferSyntax(header);
    mPixelDataOffset = -1;
    mPixelFile = null;
    mHeader = header;
    return header;
  }

  /**
   * Writes the header as a DICOM file, in the transfer syntax set or else its own.
   *
   * @param withPixelData whether the pixel data element follows the header, its value to be
   *          written through {@link #getPixelFile()}
   */
  public void writeHeader(DicomObject header, boolean withPixelData) throws DicomException, IOException {
    int transferSyntax = mTransferSyntax != 0 ? mTransferSyntax : JdtUtil.getTransferSyntax(header);
    // The file meta information is kept in step with the syntax actually written.
    if (mTransferSyntax != 0 && header.getFileMetaInformation() != null) {
      header.getFileMetaInformation().set(31, JdtUtil.getUid(transferSyntax));
    }
    // Computed before the file is opened, so unsupported pixel data throws before the existing
    // file is truncated.
    PixelDataParameters parameters = withPixelData ? createPixelDataParameters(header, transferSyntax) : null;

    OutputStream out = new BufferedOutputStream(new FileOutputStream(mFile));
    try {
      header.write(out, true, transferSyntax, transferSyntax != IMPLICIT_VR_LITTLE_ENDIAN);
      if (parameters != null) {
        boolean encapsulated = JdtUtil.isEncapsulatedTransferSyntax(transferSyntax);
        // Both OB and OW take the long explicit header. Encapsulated data gets the undefined
        // length, because its fragments end with a sequence delimitation.
        out.write(pixelDataElementHeader(transferSyntax, parameters.getBytesPerSample() == 1 || encapsulated ? "OB" : "OW",
            encapsulated ? UNDEFINED_LENGTH : (int) PixelFile.getPixelDataLength(parameters)));
      }
    } finally {
      out.close();
    }

    mHeader = header;
    mHeaderTransferSyntax = transferSyntax;
    // The pixel data element header is the last thing written, so the file's length is where the
    // pixel data value starts.
    mPixelDataOffset = parameters != null ? mFile.length() : -1;
    mPixelFile = parameters != null ? createPixelFile(parameters) : null;
    // Only native pixel data is set to extend on close.
    if (mPixelFile != null && !JdtUtil.isEncapsulatedTransferSyntax(transferSyntax)) {
      mPixelFile.setExtendOnClose(true);
    }
  }

  /**
   * @return the pixel data of the file, or null if the header describes no image or the file holds
   *         no pixel data
   */
  public PixelFile getPixelFile() throws DicomFileException {
    // Only a found pixel file is kept. When no image is described or no pixel element exists, the
    // lookup runs again on every call.
    if (mPixelFile == null) {
      try {
        if (mHeader == null) {
          readHeader();
        }
        PixelDataParameters parameters = createPixelDataParameters(mHeader, mHeaderTransferSyntax);
        if (parameters == null) {
          return null;
        }
        mPixelDataOffset = findPixelDataOffset();
        if (mPixelDataOffset < 0) {
          return null;
        }
        mPixelFile = createPixelFile(parameters);
      } catch (IOException e) {
        throw new DicomFileException("Cannot read DICOM file " + mFile, e);
      } catch (DicomException e) {
        throw new DicomFileException("Cannot read DICOM file " + mFile, e);
      }
    }
    return mPixelFile;
  }

  /**
   * Completes the pixel data written, if any.
   */
  public void close() throws IOException {
    // Reading the header holds no open file, so only the pixel file needs closing.
    if (mPixelFile != null) {
      mPixelFile.close();
    }
  }

  @Override
  public String toString() {
    return mFile.toString();
  }

  private static PixelDataParameters createPixelDataParameters(DicomObject header, int transferSyntax)
      throws DicomFileException {
    try {
      return PixelDataParametersUtil.createPixelDataParameters(header, transferSyntax);
    } catch (DicomException e) {
      throw new DicomFileException("Unsupported pixel data: " + e.getMessage(), e);
    }
  }

  private PixelFile createPixelFile(PixelDataParameters parameters) {
    PixelFile pixelFile = new PixelFile(mFile, parameters, new PixelDataSerializer(parameters, false, false),
        PixelDataIO.createPixelDataIOFactory(parameters.getTransferSyntax()));
    pixelFile.setPixelDataOffset(mPixelDataOffset);
    return pixelFile;
  }

  /**
   * Explicit VR gives 12 bytes: tag 4, VR 2, reserved 2, length 4. Implicit VR gives 8 bytes: tag
   * 4, length 4. The group and the element are each written in the syntax's byte order.
   */
  private static byte[] pixelDataElementHeader(int transferSyntax, String vr, int length) {
    boolean explicitVR = transferSyntax != IMPLICIT_VR_LITTLE_ENDIAN;
    ByteBuffer buffer = ByteBuffer.allocate(explicitVR ? 12 : 8)
        .order(JdtUtil.isLittleEndian(transferSyntax) ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
    buffer.putShort((short) (PIXEL_DATA >>> 16)).putShort((short) PIXEL_DATA);
    if (explicitVR) {
      buffer.put((byte) vr.charAt(0)).put((byte) vr.charAt(1)).putShort((short) 0);
    }
    buffer.putInt(length);
    return buffer.array();
  }

  /**
   * Walks the file's top level elements, skipping their values, to the pixel data element.
   *
   * @return the offset of the pixel data value, or -1 if there is none
   */
  private long findPixelDataOffset() throws IOException {
    // The returned offset is just past the pixel data element header, where its value starts.
    RandomAccessFile file = new RandomAccessFile(mFile, "r");
    try {
      ElementReader reader = new ElementReader(file, mHeaderTransferSyntax);
      byte[] signature = new byte[4];
      // A file with a preamble has 128 bytes of it and then "DICM", so its elements start at 132.
      // A file without one starts at 0.
      if (file.length() > 132) {
        file.seek(128);
        file.readFully(signature);
      }
      file.seek("DICM".equals(new String(signature, "US-ASCII")) ? 132 : 0);
      // The file meta group is walked as well; ElementReader switches to its encoding for group 2.
      while (file.getFilePointer() < file.length()) {
        int tag = reader.readElementHeader();
        if (tag == PIXEL_DATA) {
          return file.getFilePointer();
        }
        reader.skipValue();
      }
      return -1;
    } finally {
      file.close();
    }
  }

  /**
   * Reads element headers in the file meta information's (explicit VR little endian) or the data
   * set's encoding.
   */
  private static final class ElementReader {
    private final RandomAccessFile mInput;
    private final boolean mExplicitVR;
    private final ByteOrder mOrder;
    private int mLength;

    ElementReader(RandomAccessFile input, int transferSyntax) {
      mInput = input;
      mExplicitVR = transferSyntax != IMPLICIT_VR_LITTLE_ENDIAN;
      mOrder = JdtUtil.isLittleEndian(transferSyntax) ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
    }

    /** @return the tag; its value length is kept for {@link #skipValue()} */
    int readElementHeader() throws IOException {
      ByteBuffer buffer = read(8);
      // Group 0x0002 in little endian starts with the bytes 02 00. Meta elements are always
      // explicit VR little endian, whatever the data set's syntax is.
      boolean meta = buffer.get(0) == 2 && buffer.get(1) == 0;
      buffer.order(meta ? ByteOrder.LITTLE_ENDIAN : mOrder);
      int tag = ((buffer.getShort(0) & 0xffff) << 16) | (buffer.getShort(2) & 0xffff);
      // Item and delimitation tags (group 0xfffe) and implicit VR elements carry a 4 byte length
      // right after the tag.
      if ((tag >>> 16) == 0xfffe || !(meta || mExplicitVR)) {
        mLength = buffer.getInt(4);
      } else if (LONG_VRS.contains(new String(new byte[] { buffer.get(4), buffer.get(5) }, "US-ASCII"))) {
        // Long VRs follow the VR with 2 reserved bytes, and their 4 byte length comes after the 8
        // bytes already read.
        mLength = read(4).order(buffer.order()).getInt(0);
      } else {
        mLength = buffer.getShort(6) & 0xffff;
      }
      return tag;
    }

    /** Skips the value of the element just read, walking the items of an undefined length. */
    void skipValue() throws IOException {
      if (mLength != UNDEFINED_LENGTH) {
        // The length is read as unsigned, so values above 2 GB still move the pointer forward.
        mInput.seek(mInput.getFilePointer() + (mLength & 0xffffffffL));
        return;
      }
      // An undefined length value is a run of items ending with a sequence delimitation. An item
      // of undefined length runs until its item delimitation, and nested values are skipped the
      // same way.
      for (int tag = readElementHeader(); tag != SEQUENCE_DELIMITATION; tag = readElementHeader()) {
        if (tag == ITEM && mLength == UNDEFINED_LENGTH) {
          for (int inner = readElementHeader(); inner != ITEM_DELIMITATION; inner = readElementHeader()) {
            skipValue();
          }
        } else {
          skipValue();
        }
      }
    }

    /**
     * readFully throws EOFException if the file ends first.
     */
    private ByteBuffer read(int count) throws IOException {
      byte[] bytes = new byte[count];
      mInput.readFully(bytes);
      return ByteBuffer.wrap(bytes);
    }
  }
}
