package MelvaVo;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.io.DicomInputStream;
import org.dcm4che2.io.DicomOutputStream;

/**
 * Converts between the garberex and dcm4che2 DICOM object models. It serializes to an in-memory
 * byte stream and parses that with the other library.
 */
public class DicomConverter {

    public static org.dcm4che2.data.DicomObject toDcm4che(com.garberex.dicom.DicomObject obj) throws IOException, DicomException {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ByteArrayInputStream byteIn = null;
        try {
            obj.write(byteOut, false);
            byteIn = new ByteArrayInputStream(byteOut.toByteArray());
            DicomInputStream dicomIn = new DicomInputStream(byteIn);
            org.dcm4che2.data.DicomObject dicomObject = dicomIn.readDicomObject();
            return dicomObject;
        } finally {
            byteOut.close();
            if (byteIn != null) {
                byteIn.close();                
            }
        }
    }
    
    public static com.garberex.dicom.DicomObject toGarberex(org.dcm4che2.data.DicomObject obj) throws IOException, DicomException {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ByteArrayInputStream byteIn = null;
        try {
            DicomOutputStream dicomOut = new DicomOutputStream(byteOut);            
            // Only the dataset is written, in implicit VR little endian, and that stream is what
            // DicomReader parses.
            dicomOut.writeDataset(obj, org.dcm4che2.data.TransferSyntax.ImplicitVRLittleEndian);            
            dicomOut.flush();

            byteIn = new ByteArrayInputStream(byteOut.toByteArray());
            DicomReader reader = new DicomReader();
            return reader.read(byteIn);
        } finally {
            byteOut.close();
            if (byteIn != null) {
                byteIn.close();                
            }
        }
    }
    
    /**
     * Round-trips through dcm4che2 to store the bytes as OW under (0028,3006), LUT Data in the
     * DICOM standard, and returns a new garberex object.
     */
    public static com.garberex.dicom.DicomObject withPixelData(com.garberex.dicom.DicomObject dicom, byte[] oracle) 
    				throws IOException, DicomException {
    	DicomObject obj = toDcm4che(dicom);
    	// tag (0028,3006)
    	obj.putBytes(0x00283006, org.dcm4che2.data.VR.OW, oracle);
    	return toGarberex(obj);
    }
    
}
