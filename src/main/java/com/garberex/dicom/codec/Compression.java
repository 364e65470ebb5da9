package com.garberex.dicom.codec;

import com.garberex.codec.jpeg.Jpeg14Decoder;
import com.garberex.codec.jpeg.Jpeg14Encoder;
import com.garberex.codec.rle.Rle;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.Jdt;
import com.garberex.dicom.UID;
import com.garberex.dicom.UnknownUIDException;
import com.garberex.log.JdtLogger;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Compression is a class that handles compression and decompression of the
 * pixel data of a DicomObject. Compression is done with JPEG Lossless;
 * decompression handles RLE, JPEG Lossless and images readable by the AWT toolkit.
 */
public class Compression {

    /**
     * The object stays null until it is set; compress and decompress throw a DicomException while
     * it is null.
     */
    DicomObject dcm;

	protected JdtLogger log = Jdt.getJdtLoggerFactory().getJdtLogger(Compression.class);

    private final static String MONOCHROME1 = "MONOCHROME1";
    private final static String MONOCHROME2 = "MONOCHROME2";
    private final static String RGB = "RGB";

    private final static int COLORBYPIXEL = 0;
    private final static int COLORBYPLANE = 1;

    /**
     * default constructor
     */
    public Compression() {
        this.dcm = null;
    }

    /**
     * constructor that associates the decompression or JPEG compression
     * action with the specified dicom object.
     *
     * @param  dcm    the object to be compressed or decompressed
     * @exception DicomException     a problem has occurred
     */
    public Compression(DicomObject dcm) throws DicomException {
        this.setDicomObject(dcm);
    }

    /**
     * this function will decompress the dicomobject that was associated with
     * this object.
     *
     * @exception  java.io.IOException  a I/O error has occurred
     * @exception DicomException     an other type of error has occurred
     */
    public void decompress() throws DicomException, java.io.IOException {
        int transferSyntax;

        if (dcm == null) {
            throw new DicomException("Use setDicomObject first to specify a DicomObject");
        }

        try { //get transfer syntax
            DicomObject fmi = dcm.getFileMetaInformation();
            if (fmi == null) {
                throw new DicomException("no file meta information");
            }
            transferSyntax = UID.getUIDEntry(fmi.getS(31)).getConstant();
        } catch (UnknownUIDException e) {
            throw new DicomException("Decompression not possible: "
                    + e.getMessage());
        } catch (Exception e) {
            throw new DicomException("Decompression not possible: " + "no transfersyntax found");
        }

        int columns = dcm.getI(467);
        int rows = dcm.getI(466);
        // The first item of 1184 is not a frame and is dropped before the loop, so the frame count
        // is the item count minus one; for example, 4 items give 3 frames.
        int numberOfFrames = dcm.getSize(1184) - 1;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        dcm.deleteItem(1184, 0);

        //for each frame: decompress and write to byte array
        byte[] frame;
        for (int i = 0; i < numberOfFrames; i++) {
            // Each deleteItem returns the removed item and shifts the rest forward, so index 0
            // always yields the next frame in order and leaves 1184 empty after the loop.
            frame = (byte[]) dcm.deleteItem(1184, 0);
            baos.write(decompressFrame(transferSyntax,
                    frame,
                    columns,
                    rows));
        }
        //set the Pixeldata attribute with uncompressed pixel data:
        dcm.set(1184, baos.toByteArray());

        //adjust transfer syntax:
        try {
            // The file meta information is known to be non-null here, since it was checked before
            // the frames were decompressed.
            dcm.getFileMetaInformation().set(31,
                    UID.getUIDEntry(8194).getValue());
        } catch (IllegalValueException e) {
            //UID is predefined, so this cannot happen
        }
    }

    /**
     * this function will decompress the frame according to the transferSyntax
     * and uses the supplied width and height (in pixels) to do this.
     * The uncompressed pixel data is returned
     *
     * @param  transferSyntax  the transfer syntax constant of UID; other
     *                         transfer syntaxes than the supported ones
     *                         cause a DicomException
     * @param  frame           the compressed frame that will be uncompressed
     * @param  width           the number of pixels in a row
     * @param  height          the number of pixels in a column
     * @return the uncompressed pixel data
     * @exception  java.io.IOException  a I/O error has occurred.
     * @exception DicomException     an other type of error has occurred.
     */
    public static byte[] decompressFrame(int transferSyntax,
            byte[] frame,
            int width,
            int height)
            throws DicomException, java.io.IOException {

        byte[] uncompressedData;

        // Width and height are used only by the RLE and AWT branches, not by the JPEG decoder.
        if (transferSyntax == 8197) { //uses JPEG codec
            Jpeg14Decoder decoder = new Jpeg14Decoder();
            uncompressedData = decoder.decode(frame);
        } else if (transferSyntax == 8198) { //uses RLE codec
            ByteArrayInputStream is = new ByteArrayInputStream(frame);
            Rle rle = new Rle();
            rle.setDimension(width, height);
            uncompressedData = rle.read(is);
        } else if (transferSyntax == 8196) { //decoded by the AWT toolkit

            Image img = Toolkit.getDefaultToolkit().createImage(frame);
            // Only the region 0,0 to width by height is grabbed, so the width and height passed in
            // set the number of pixels returned.
            PixelGrabber pg = new PixelGrabber(img, 0, 0, width, height, false);
            try {
                // An interruption is only printed, and execution goes on to read whatever pixels
                // were grabbed.
                pg.grabPixels();
            } catch (java.lang.InterruptedException e) {
                e.printStackTrace();
            }
            // With forceRGB false, getPixels returns a byte array or an int array depending on the
            // image's color model; the ClassCastException is how the int case is told apart.
            try {
                uncompressedData = (byte[]) pg.getPixels();
            } catch (ClassCastException e) {
                uncompressedData = intArrayToByteArray((int[]) pg.getPixels());
            }
        } else {
            throw new DicomException("unsupported transfer syntax for decompression");
        }

        return uncompressedData;
    }

    /**
     * Converts integer array to byte array
     *
     * @param intArray  array of integers
     * @return its return value - the byte array
     */
    private static byte[] intArrayToByteArray(int[] intArray) {

        // Each int becomes 3 bytes R, G, B and the top (alpha) byte is dropped; for example,
        // 0xFF102030 gives 0x10, 0x20, 0x30.
        byte[] byteArray = new byte[intArray.length * 3];
        for (int i = 0; i < intArray.length; i++) {
            byteArray[(3 * i)] = (byte) ((intArray[i] & 0x00FF0000) >> 16);//R
            byteArray[(3 * i) + 1] = (byte) ((intArray[i] & 0x0000FF00) >> 8);//G
            byteArray[(3 * i) + 2] = (byte) (intArray[i] & 0x000000FF);//B
        }
        return byteArray;
    }

    /**
     * this function will compress the pixel data of the associated
     * DicomObject with lossless JPEG.
     *
     * @param  transferSyntax  the new transferSyntax to change to (a constant of UID)
     * @exception  java.io.IOException  a io error has occurred
     * @exception DicomException     an other error has occurred
     */
    public void compress(int transferSyntax) throws java.io.IOException,
            DicomException {
        if (dcm == null) {
            throw new DicomException("Use setDicomObject first to specify a DicomObject");
        }

        if (transferSyntax != 8197) {
            throw new DicomException("unsupported transfer syntax for compression");
        }

        try { //get transfer syntax
            int currentTransferSyntax;
            DicomObject fmi = dcm.getFileMetaInformation();
            if (fmi == null) {
                // Without file meta information, or with an empty 31 element, the data is treated
                // as the uncompressed syntax 8193.
                currentTransferSyntax = 8193;
            } else {
                if (fmi.getSize(31) > 0) {
                    currentTransferSyntax = UID.getUIDEntry(fmi.getS(31)).getConstant();
                } else {
                    currentTransferSyntax = 8193;
                }
            }

            //only uncompressed transfer syntaxes can be compressed
            if (currentTransferSyntax != 8195
                    && currentTransferSyntax != 8194
                    && currentTransferSyntax != 8193) {
                throw new DicomException("associated DicomObject already has a compressed transfer syntax");
            }

        } catch (UnknownUIDException e) {
            throw new DicomException("Decompression not possible: "
                    + e.getMessage());
        }

        int columns = dcm.getI(467);
        int rows = dcm.getI(466);
        int frames = 1;
        // Frames default to 1 when element 464 is absent or empty.
        if (dcm.getSize(464) > 0) { //NumberOfFrames is optional
            frames = dcm.getI(464);
        }
        byte[] uncompressedPixels = (byte[]) dcm.get(1184);
        int bitsAllocated = dcm.getI(475);
        String photometricInterpretation = (String) dcm.get(462);
        if (photometricInterpretation == null) {
            throw new DicomException("photometric interpretation tag missing");
        } else {
            // The value is trimmed so that padded values still compare equal to the constants.
            photometricInterpretation = photometricInterpretation.trim();
        }
        if (!photometricInterpretation.equals(MONOCHROME1)
                && !photometricInterpretation.equals(MONOCHROME2)
                && !photometricInterpretation.equals(RGB)) {
            throw new DicomException("unsupported photometric interpretation: "
                    + photometricInterpretation);
        }

        int planarConfiguration = 0;
        if (photometricInterpretation.equals(RGB)) {

            //If planarConfiguration == 0, then color is encoded by pixel. If
            //planarConfiguration == 1 then color is encoded by plane
            Integer ipc = (Integer) dcm.get(463);
            if (ipc == null) {
                throw new DicomException("planar configuration tag missing for RGB image");
            }
            planarConfiguration = ipc.intValue();
            // Only 0 (color by pixel) and 1 (color by plane) are accepted; any other value is
            // rejected before the dataset is modified.
            if (planarConfiguration < 0 || planarConfiguration > 1) {
                throw new DicomException("illegal planar configuration tag: " + planarConfiguration);
            }
            //change planar configuration tag in dataset:
            dcm.set(463, new Integer(0));
        }

        // The old pixel data item is removed and an empty item is put at index 0, so the
        // compressed frames occupy index 1 onward, after that empty item.
        boolean compressed = false;
        try {
        dcm.deleteItem(1184, 0);
        dcm.set(1184, new byte[0], 0);

        if (frames == 1) {
            // A single frame passes the whole pixel array; compressJPEGLosslessFrame throws unless
            // its length exactly fits columns, rows and Bits Allocated.
            dcm.set(1184,
                    compressJPEGLosslessFrame(photometricInterpretation,
                    planarConfiguration,
                    bitsAllocated,
                    uncompressedPixels,
                    columns,
                    rows),
                    1);
        } else {
            byte[] bytes;
            // The bytes per frame follow from Bits Allocated, with three 8 bit samples per RGB pixel;
            // for example, 512 by 512 at 16 bits
            // gives 524288 bytes. Frame i is copied from offset i times that length, and arraycopy
            // throws if the pixel data is shorter than frames times that length.
            if (bitsAllocated == 8) {
                bytes = new byte[columns * rows * (photometricInterpretation.equals(RGB) ? 3 : 1)];
            } else if (bitsAllocated == 16) {
                bytes = new byte[columns * rows * 2];
            } else if (bitsAllocated == 24) {
                bytes = new byte[columns * rows * 3];
            } else {
                throw new DicomException("unsupported value for Bits Allocated: "
                        + bitsAllocated
                        + " (should be 8,16 or 24)");
            }

            for (int i = 0; i < frames; i++) {
                System.arraycopy(uncompressedPixels,
                        i * bytes.length,
                        bytes,
                        0,
                        bytes.length);

                dcm.append(1184, compressJPEGLosslessFrame(photometricInterpretation,
                        planarConfiguration,
                        bitsAllocated,
                        bytes,
                        columns,
                        rows));

            }
        }
        compressed = true;
        } finally {
            if (!compressed) {
                while (dcm.getSize(1184) > 0) {
                    dcm.deleteItem(1184, 0);
                }
                dcm.set(1184, uncompressedPixels);
                if (photometricInterpretation.equals(RGB)) {
                    dcm.set(463, new Integer(planarConfiguration));
                }
            }
        }

        //adjust transfer syntax:
        DicomObject fmi = dcm.getFileMetaInformation();
        // Without file meta information the new transfer syntax is not recorded anywhere, although
        // the pixel data has been replaced.
        try {
            if (fmi != null) {
                fmi.set(31,
                        UID.getUIDEntry(transferSyntax).getValue());
            }
        } catch (IllegalValueException e) {
            log.debug("unexpected error: " + e);
            //UID is predefined, so this cannot happen
        }
    }

    /**
     * compress a frame with the photometric interpretation and following
     * parameters
     *
     * @param  photometricInterpretation  the photometricInterpretation element
     * @param  planarConfiguration        the planarConfiguration element
     * @param  bitsAllocated              the number of bits allocated per pixel
     * @param  uncompressedData           the uncompressed pixeldata
     * @param  columns                    the number of pixels in a row
     * @param  rows                       the number of pixels in a column
     * @return                            the compressed pixeldata in a byte array
     * @exception  java.io.IOException     a io error has occurred
     * @exception  DicomException          an other error has occurred
     */
    private static byte[] compressJPEGLosslessFrame(
            String photometricInterpretation,
            int planarConfiguration,
            int bitsAllocated,
            byte[] uncompressedData,
            int columns,
            int rows)
            throws java.io.IOException, DicomException {

        byte[] compressedData;
        Jpeg14Encoder jpegEncoder = new Jpeg14Encoder();

        if (photometricInterpretation.equals(MONOCHROME1)
                || photometricInterpretation.equals(MONOCHROME2)) {

            // The encoder is chosen only when the data length matches exactly, columns*rows for 8
            // bits and twice that for 16 bits; any other combination throws.
            if (bitsAllocated == 8 && uncompressedData.length == columns * rows) {
                compressedData = jpegEncoder.encode8bitGrayscale(uncompressedData,
                        columns,
                        rows);
            } else if (bitsAllocated == 16
                    && uncompressedData.length == columns * rows * 2) {

                compressedData = jpegEncoder.encode16bitGrayscale(uncompressedData,
                        columns,
                        rows);
            } else {
                throw new DicomException("unsupported bitsAllocated value: "
                        + bitsAllocated);
            }
        } else if (photometricInterpretation.equals(RGB)
                && uncompressedData.length == columns * rows * 3) {

            byte[] r = new byte[columns * rows];
            byte[] g = new byte[columns * rows];
            byte[] b = new byte[columns * rows];

            // With interleaved color, pixel i occupies bytes 3i, 3i+1 and 3i+2.
            if (planarConfiguration == COLORBYPIXEL) {
                for (int i = 0; i < r.length; i++) {
                    r[i] = uncompressedData[i * 3];
                    g[i] = uncompressedData[(i * 3) + 1];
                    b[i] = uncompressedData[(i * 3) + 2];
                }
                compressedData = jpegEncoder.encode24bitColor(r, g, b, columns, rows);
            } else if (planarConfiguration == COLORBYPLANE) {
                // With color by plane, the three planes follow each other; for a 2 by 2 image,
                // green starts at byte 4 and blue at byte 8.
                System.arraycopy(uncompressedData, 0, r, 0, r.length);
                System.arraycopy(uncompressedData, columns * rows, g, 0, g.length);
                System.arraycopy(uncompressedData,
                        columns * rows * 2,
                        b,
                        0,
                        b.length);

                compressedData = jpegEncoder.encode24bitColor(r, g, b, columns, rows);
            } else {
                //this should never happen, PlanarConfiguration is always
                //tested immediately after retrieving it from the dataset
                throw new DicomException("internal error: code should never reach this point");
            }
        } else {
            // This branch is also reached for RGB data whose length is not columns*rows*3.
            throw new DicomException("internal error: code should never reach this point");
        }

        return compressedData;
    }

    /**
     * this method compresses the frame with the specified transferSyntax to
     * the specified Width and Height.
     *
     * @param  transferSyntax  the transfersyntax to compress to (a constant of UID)
     * @param  frame           the frame to compress
     * @param  width           the width of the frame
     * @param  height          the height of the frame
     * @return                 the compressed frame
     * @exception java.io.IOException       a io error has occurred
     * @exception DicomException    the transfer syntax or frame size is not supported
     */
    public static byte[] compressFrame(int transferSyntax,
            byte[] frame,
            int width,
            int height)
            throws java.io.IOException, DicomException {

        byte[] uncompressedData;

        if (transferSyntax == 8197) { //uses JPEG codec
            Jpeg14Encoder encoder = new Jpeg14Encoder();
            // The encoder is picked from the frame length alone. A frame whose length fits no
            // multiple throws, and an empty frame with zero width or height takes the 8 bit
            // branch.
            if (frame.length == width * height) {
                uncompressedData = encoder.encode8bitGrayscale(frame, width, height);
            } else if (frame.length == width * height * 2) {
                uncompressedData = encoder.encode16bitGrayscale(frame, width, height);
            } else if (frame.length == width * height * 3) {
                throw new DicomException("24 bit color lossless jpeg compression unsupported");
            } else {
                throw new DicomException("length of frame to compress is not " + "equal to width*height or width*height*2 or width*height*3");
            }
        } else {
            throw new DicomException("unsupported transfer syntax for compression");
        }

        return uncompressedData;
    }

    /**
     * sets the DicomObject that is affected by the compress / decompress method
     *
     * @param  dcm  The new TheDicomObject value
     * @exception DicomException    declared for callers; not thrown here
     */
    public void setDicomObject(DicomObject dcm) throws DicomException {
        this.dcm = dcm;
    }

    /**
     * returns the DicomObject that is associated with this object
     *
     * @return   The DicomObject value
     */
    public DicomObject getDicomObject() {
        return this.dcm;
    }
}
