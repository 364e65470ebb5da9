/*
 * Pairs a DICOM command header with an optional data set, as one DIMSE message passed between the
 * service classes. Both parts are fixed at construction and exposed both directly and through
 * getters; toString renders them as text for logs and exception messages.
 */
package ZentaLia.Services;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class DimseMessage
{
    public final DicomObject mHeader;
    public final DicomObject mData;

    public DimseMessage(DicomObject header, DicomObject data) {
        mHeader = header;
        mData = data;
    }

    /**
     * Header-only message: mData stays null, which toString reports as <no data>.
     */
    public DimseMessage(DicomObject header) {
        mHeader = header;
        mData = null;
    }

    public DicomObject getHeader() {
        return mHeader;
    }

    public DicomObject getData() {
        return mData;
    }

    public String getAffectedInstanceUid() throws DicomException
    {
        return mHeader.getS(13);
    }

    @Override
    public String toString()
    {
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream p = new PrintStream(baos);

            p.println("Header:");
            getHeader().dumpVRs(p);
            p.println("Data:");
            if(mData != null) {
                getData().dumpVRs(p);
            } else {
                p.println("<no data>");
            }
            p.close();
            return new String(baos.toByteArray());
        }
        catch (IOException e) {
            // toString cannot declare the checked IOException that dumpVRs may raise, so it is
            // rethrown unchecked.
            throw new RuntimeException("Unexpected exception: " + e.toString());
        }
    }
}
