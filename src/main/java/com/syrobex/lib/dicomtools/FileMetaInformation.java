package com.syrobex.lib.dicomtools;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.UID;
import com.garberex.dicom.UnknownUIDException;

/**
 * Utility class for creating DICOM file meta information.
 */
public class FileMetaInformation
{
    /**
     * Version of the file meta information.
     */
    public static final byte[] FILE_META_INFORMATION_VERSION_1 = { 0, 1 }; 

    /**
     * Set default file meta information.
     */
    public static void setFileMetaInformation(DicomObject dicomObject, String sopClassUid, String sopInstanceUid)
        throws DicomException
    {
        // Both the transfer syntax and the implementation class UID are passed as null here, so
        // this overload always ends in the DicomException below.
        setFileMetaInformation(dicomObject, sopClassUid, sopInstanceUid, null, null);
    }

    /**
     * Set the file meta information on a <code>DicomObject</code>.
     * Missing SOP class and SOP instance UIDs are taken from the object itself.
     */
    public static void setFileMetaInformation(DicomObject dicomObject, String sopClassUid, String sopInstanceUid,
        String transferSyntaxUid, String implementationClassUid)
        throws DicomException
    {
        // Missing SOP UIDs are filled in from the object's own elements.
        if (sopClassUid == null)
        {
            sopClassUid = dicomObject.getS(62);
        }
        if (sopInstanceUid == null)
        {
            sopInstanceUid = dicomObject.getS(63);
        }

        // All four values are required; any null is reported with every value in the message.
        if ((sopClassUid == null) || (sopInstanceUid == null)
             || (transferSyntaxUid == null) || (implementationClassUid == null))
        {
            throw new DicomException("Invalid meta information: " //$NON-NLS-1$
                + "SOP class UID = [" + sopClassUid + "], " //$NON-NLS-1$ //$NON-NLS-2$
                + "SOP instance UID = [" + sopInstanceUid + "], " //$NON-NLS-1$ //$NON-NLS-2$
                + "transfer syntax UID = [" + transferSyntaxUid + "], " //$NON-NLS-1$ //$NON-NLS-2$
                + "implementation class UID = [" + implementationClassUid + "]");     //$NON-NLS-1$ //$NON-NLS-2$
        }

        // A fresh meta header is built and replaces any header the object already had.
        DicomObject metaInformation = new DicomObject();
        metaInformation.set(28, FILE_META_INFORMATION_VERSION_1);
        metaInformation.set(29, sopClassUid);
        metaInformation.set(30, sopInstanceUid);
        metaInformation.set(31, transferSyntaxUid);
        metaInformation.set(32, implementationClassUid);
        metaInformation.set(33, getImplementationVersionName());
        dicomObject.setFileMetaInformation(metaInformation);
    }

    public static String getImplementationVersionName()
    {
        String name = "IMS4-7-1-P159";
        // Checked because DICOM limits the implementation version name to 16 characters; this
        // constant has 13.
        if (name.length() > 16)
        {
            throw new IllegalStateException("Implementation version name longer than 16 characters ["+name+"]");
        }
        return name;
    }

    /**
     * Returns the transfer syntax of this <code>DicomObject</code>.
     * If this object does not contain a meta header or the transferSyntax UID
     * is missing in the file-meta information then a default transfer syntax is assumed.
     *
     * @param dicomObject         the <code>DicomObject</code> containing the transfersyntax tag
     *
     * @return the transfer syntax constant
     */
    public static int getTransferSyntax(DicomObject dicomObject)
        throws DicomException
    {
        DicomObject metaHeaders = dicomObject.getFileMetaInformation();
        if (metaHeaders == null)
        {
            // No meta header means the default transfer syntax constant is returned.
            return 8193;
        }

        String uid = metaHeaders.getS(31);
        if (uid == null)
        {
            return 8193;
        }

        try
        {
            return UID.getUIDEntry(uid).getConstant();
        }
        catch (UnknownUIDException e)
        {
            // The unknown UID is kept in the message; the original exception is not chained.
            throw new DicomException("Unknown transfer syntax uid " + uid); //$NON-NLS-1$
        }
    }
}
