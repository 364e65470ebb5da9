package com.syrobex.lib.dicomtools;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UID;
import com.garberex.dicom.UnknownUIDException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers over the DICOM toolkit's DicomObject. Transfer syntaxes are the toolkit's UID constants
 * (8193 Implicit VR Little Endian, 8194 Explicit VR Little Endian, 8195 Explicit VR Big Endian).
 */
public class JdtUtil {

    /**
     * The toolkit's keys and constants; the same keys are used as plain numbers in DicomFile.
     */
    private static final int TRANSFER_SYNTAX_UID = 31;
    private static final int SOP_INSTANCE_UID = 63;
    private static final int IMPLICIT_VR_LITTLE_ENDIAN = 8193;
    private static final int EXPLICIT_VR_LITTLE_ENDIAN = 8194;
    private static final int EXPLICIT_VR_BIG_ENDIAN = 8195;
    private static final int DEFLATED_EXPLICIT_VR_LITTLE_ENDIAN = 0x2017;

    private JdtUtil() {
    }

    /**
     * @return the transfer syntax named in the file meta information, Implicit VR Little Endian if
     *         there is none, or 0 if it names a UID the toolkit does not know
     */
    public static int getTransferSyntax(DicomObject dicomObject) {
        DicomObject fileMetaInformation = dicomObject.getFileMetaInformation();
        if (fileMetaInformation == null || fileMetaInformation.getSize(TRANSFER_SYNTAX_UID) < 1) {
            return IMPLICIT_VR_LITTLE_ENDIAN;
        }
        try {
            // A 0 result means the UID is unknown. DicomFile treats a set transfer syntax of 0 as
            // "use the header's own".
            return UID.getUIDEntry(fileMetaInformation.getS(TRANSFER_SYNTAX_UID)).getConstant();
        } catch (UnknownUIDException e) {
            return 0;
        } catch (DicomException e) {
            return 0;
        }
    }

    public static boolean isLittleEndian(int transferSyntax) {
        // Only Explicit VR Big Endian is big endian; 0 and every encapsulated syntax count as
        // little endian.
        return transferSyntax != EXPLICIT_VR_BIG_ENDIAN;
    }

    /**
     * @return whether the pixel data of this transfer syntax is held in encapsulated fragments
     */
    public static boolean isEncapsulatedTransferSyntax(int transferSyntax) {
        // Any syntax outside these four counts as encapsulated, including 0.
        return transferSyntax != IMPLICIT_VR_LITTLE_ENDIAN && transferSyntax != EXPLICIT_VR_LITTLE_ENDIAN
            && transferSyntax != EXPLICIT_VR_BIG_ENDIAN && transferSyntax != DEFLATED_EXPLICIT_VR_LITTLE_ENDIAN;
    }

    /**
     * @return the UID value of a toolkit UID constant
     */
    public static String getUid(int uidConstant) throws DicomException {
        try {
            return UID.getUIDEntry(uidConstant).getValue();
        } catch (IllegalValueException e) {
            throw new DicomException(e.getMessage());
        }
    }

    /**
     * @return the SOP instance UID, or null if it can't be read
     */
    public static String getSopInstanceUid(DicomObject dicomObject) {
        // Any DicomException is swallowed; callers get null instead.
        try {
            return getSopInstanceUidMayThrow(dicomObject);
        } catch (DicomException e) {
            return null;
        }
    }

    public static String getSopInstanceUidMayThrow(DicomObject dicomObject) throws DicomException {
        return dicomObject.getS(SOP_INSTANCE_UID);
    }

    /**
     * @return the number of items of the sequence, or -1 if the object has no such sequence
     */
    public static int sequenceItemCount(DicomObject dicomObject, int sequenceTag) {
        // A -1 count gives no iterations in sequenceItems.
        return dicomObject.getSize(sequenceTag);
    }

    public static DicomObject sequenceItem(DicomObject dicomObject, int sequenceTag, int index) {
        return (DicomObject) dicomObject.get(sequenceTag, index);
    }

    /**
     * @return the items of the sequence, none if the object has no such sequence
     */
    public static List<DicomObject> sequenceItems(DicomObject dicomObject, int sequenceTag) {
        List<DicomObject> items = new ArrayList<DicomObject>();
        // The count is asked for again on every pass.
        for (int i = 0; i < sequenceItemCount(dicomObject, sequenceTag); i++) {
            items.add(sequenceItem(dicomObject, sequenceTag, i));
        }
        return items;
    }

    /**
     * Reads a DICOM file.
     *
     * @param decompressing whether encapsulated pixel data is decompressed while reading
     */
    public static DicomObject readDicomObject(File file, boolean decompressing) throws IOException, DicomException {
        // The stream is closed even when reading fails, so no file stays open.
        InputStream input = new BufferedInputStream(new FileInputStream(file));
        try {
            DicomObject dicomObject = new DicomObject();
            dicomObject.read(input, decompressing);
            return dicomObject;
        } finally {
            input.close();
        }
    }

    /**
     * @return the number of bytes the object takes as a file in the transfer syntax
     */
    public static long getDicomObjectSizeInBytes(DicomObject dicomObject, int transferSyntax)
        throws IOException, DicomException {
        // A one element array, because the anonymous stream can only change a value held in a
        // final variable.
        final long[] count = new long[1];
        // The bytes are counted and thrown away, so the size is known without writing a file.
        OutputStream counter = new OutputStream() {
            public void write(int b) {
                count[0]++;
            }

            public void write(byte[] b, int off, int len) {
                count[0] += len;
            }
        };
        // The same arguments as DicomFile.writeHeader, so the count matches the header bytes that
        // writeHeader writes.
        dicomObject.write(counter, true, transferSyntax, transferSyntax != IMPLICIT_VR_LITTLE_ENDIAN);
        return count[0];
    }
}
