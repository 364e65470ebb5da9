/*
 * Static DICOM networking helpers: the local AE title is the product display version, pingNode
 * sends a verification request to a remote node, and toDicomPerson turns an XML user into a DICOM
 * person name.
 */
package MelvaVo;

import ZentaLia.Services.VerifyScu;

import StringUtilities.StringCheck;

import UserXml.XmlUser;

import com.garberex.dicom.Person;
import com.syrobex.datamodels.dicom.DicomConnectionParameters;

public class DicomNetworkUtils
{
    public DicomNetworkUtils()
    {
    }

    public static String getLocalAeTitle()
    {
        return ProductInfo.getDisplayVersion();
    }

    public static boolean pingNode(String hostIp, int port, String remoteAe)
    {
        // The fourth connection parameter is the client name from ClientIdentity, and the result
        // is whatever ping reports.
        DicomConnectionParameters parameters = new DicomConnectionParameters(hostIp, port, remoteAe, ClientIdentity.getClientName());
        VerifyScu scu = new VerifyScu(parameters);
        return scu.ping();
    }

    public static Person toDicomPerson(XmlUser user)
    {
        String lastName = user.getLastName();
        String firstName = user.getFirstName();
        // When the combined first and last name is blank, the username is used instead; otherwise
        // the name is built in DICOM Last^First order, e.g. Doe and Jane give Doe^Jane.
        if(StringCheck.isStringBlank((new StringBuilder()).append(firstName).append(lastName).toString()))
            return new Person(user.getUsername());
        else
            return new Person((new StringBuilder()).append(user.getLastName()).append("^").append(user.getFirstName()).toString());
    }

    public static final String VENDOR_NAME = "Example Imaging Company";
}
