/*
 * Builds pixel sinks for DICOM pixel data. createBuffer returns null when the DICOM file has no
 * pixel file, and an encapsulated wrapper for encapsulated transfer syntaxes. createFileBuffer
 * wraps a raw file as 16-bit samples, with pixel data starting at offset 0.
 */
package MelvaVo;

import com.syrobex.lib.dicomtools.DicomFile;
import com.syrobex.lib.dicomtools.DicomFileException;
import com.syrobex.lib.dicomtools.JdtUtil;
import com.syrobex.lib.dicomtools.PixelDataIO;
import com.syrobex.lib.dicomtools.PixelDataParameters;
import com.syrobex.lib.dicomtools.PixelDataSerializer;
import com.syrobex.lib.dicomtools.PixelFile;
import com.syrobex.lib.rendering.ImageParameters;

import java.io.File;

public class ImageBufferFactory {
    /**
     * Bits stored per sample; together with the 2 bytes per sample used below, this gives 16-bit
     * pixels.
     */
    private static final int BITS_PER_SAMPLE = 16;

    public static PixelSink createBuffer(DicomFile dcmFile, ImageParameters parms) throws DicomFileException
    {
        PixelFile file = dcmFile.getPixelFile();
        if (file == null)
        {
            return null;
        }

        // Only the transfer syntax decides the wrapper type; width and height are passed only to
        // the encapsulated form.
        if (JdtUtil.isEncapsulatedTransferSyntax(dcmFile.getTransferSyntaxCode()))
        {
            return new EncapsulatedPixelDataFile(file, dcmFile.getTransferSyntaxCode(), parms.getWidth(), parms.getHeight());
        }

        return new UncompressedPixelFile(file);
    }


    public static PixelSink createFileBuffer(File file, ImageParameters parms, boolean isSigned, int rowAlignment, boolean encapsulated)
    {
        int width = parms.getWidth();
        int height = parms.getHeight();
        int bytesPerSample = 2;
        // The caller's signedness and row alignment are passed on, alongside fixed 2-byte, 16-bit
        // samples and the image's component count and size.
        PixelDataParameters pixelDataParameters = new PixelDataParameters(parms.getNumberOfComponents(), width, height, bytesPerSample, BITS_PER_SAMPLE,
                isSigned, true, rowAlignment, 8194);
        PixelFile imFile = new PixelFile(file, pixelDataParameters, new PixelDataSerializer(pixelDataParameters, false, false),
                PixelDataIO.createPixelDataIOFactory(encapsulated));
        // The file holds pixel data only, so reading starts at byte 0.
        imFile.setPixelDataOffset(0L);

        // The encapsulated form is given a fixed transfer syntax code instead of one read from a
        // file.
        return encapsulated ? new EncapsulatedPixelDataFile(imFile, 8196, width, height) : new UncompressedPixelFile(imFile);
    }

}
