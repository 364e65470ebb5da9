/*
 * Implements an Image I/O reader for DICOM pixel data. The first call to getWidth, getHeight,
 * getNumImages, getImageTypes or read parses the DicomObject from the input, or takes a
 * DicomObject input as is. That parse caches geometry, sample format, palette and transfer syntax
 * in fields and builds one ImageTypeSpecifier. read then branches on the transfer syntax constant:
 * JPEG, JPEG 2000 and JPEG-LS frames are decoded by other Image I/O readers found at run time and
 * re-wrapped with the cached color model, while RLE, lossless JPEG and native data go straight
 * into the destination image's data buffer. setInput raises needsProcessing and a successful parse
 * clears it, so each input is parsed once.
 */
package com.garberex.dicom.iioplugin;

import com.garberex.codec.jpeg.Jpeg14Decoder;
import com.garberex.codec.rle.Rle;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UID;
import com.garberex.dicom.UnknownUIDException;
import com.garberex.dicom.image.ColorModelFactory;
import com.garberex.dicom.image.DicomImageInfo;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.DataBufferShort;
import java.awt.image.DataBufferUShort;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;

/**
 * Image I/O reader whose fields are filled by readMetadata and stay in use until setInput marks
 * them stale.
 */
public class DicomImageReader extends ImageReader {
    /**
     * Codes for photometricInterpretation; these two public ones and the private ones below share
     * one numbering from 0 to 9, so each code maps to exactly one defined term.
     */
    public static final int MONOCHROME1 = 0;
    public static final int MONOCHROME2 = 1;
    
    //  For the encoding of color image data in the pixel data element
    private static final int COLOR_BY_PIXEL = 0;
    private static final int COLOR_BY_PLANE = 1;
    
    /**
     * Pixel representation codes: unsigned samples, or two's complement samples that the decoders
     * offset into an unsigned range.
     */
    private static final int PR_UNSIGNEDINT = 0;
    private static final int PR_TWOSCOMPLEMENT = 1;
    
    private static final int PALETTE_COLOR = 2;
    
    private static final int RGB = 3;
    private static final int HSV = 4;
    private static final int ARGB = 5;
    private static final int CMYK = 6;
    
    private static final int YBR_FULL = 7;
    private static final int YBR_FULL_422 = 8;
    private static final int YBR_PARTIAL_422 = 9;
    
    /**
     * Parsed dataset, either read from an ImageInputStream input or the DicomObject given as
     * input; every tag lookup goes through it.
     */
    private DicomObject dcm = null;
    /**
     * True until readMetadata succeeds for the current input; setInput sets it again so the next
     * query parses the new input.
     */
    private boolean needsProcessing = true;
    
    
    /**
     * Geometry and sample layout read from the dataset; -1 means not read yet.
     */
    int width = -1;
    int height = -1;
    int samplesPerPixel = -1;
    int bitsAllocated = -1;
    int numberOfBits = -1;
    int highBit = -1;
    /**
     * Left at its previous value, 0 (COLOR_BY_PIXEL) on a fresh reader, when the dataset holds
     * neither 0 nor 1.
     */
    int planarConfiguration;
    int pixelRepresentation;
    int photometricInterpretation;
    
    /**
     * Palette channels of 256 bytes each, built by getPalette only for PALETTE COLOR images.
     */
    private byte[] red;
    private byte[] green;
    private byte[] blue;
    
    /**
     * Integer constant of the transfer syntax UID entry; read and writePixelsToDataBuffer branch
     * on it.
     */
    private int transferSyntax;
    /**
     * Frame count; checkIndex rejects indices at or above it.
     */
    private int frames;
    
    private int bitMask;
    
    /**
     * The single image type offered by getImageTypes; its color model also re-wraps rasters from
     * the external decoders.
     */
    private ImageTypeSpecifier imageTypeSpecifier = null;
    /**
     * Window width and center set by calculateWindowCenter, in stored pixel units.
     */
    private int window_dicom = -1;
    private int center_dicom = -1;
    /**
     * Frame index for the JPEG 2000 and JPEG-LS decoders, which take no index argument; read sets
     * it just before calling them.
     */
    private int frameToDecode = 0;
    
    public DicomImageReader(ImageReaderSpi originatingProvider) {
        super(originatingProvider);
    }
    
    public IIOMetadata getImageMetadata(int imageIndex) {
        return null;
    }
    
    public IIOMetadata getStreamMetadata() {
        return null;
    }
    
    /**
     * Hands callers the reader's own DicomImageReadParam type.
     */
    public ImageReadParam getDefaultReadParam() {
        return new DicomImageReadParam();
    }
    
    /**
     * Forces the metadata parse before checkIndex, since the index test needs frames; every frame
     * reports the same height.
     */
    public int getHeight(int imageIndex) throws IOException {
        checkMetadata();
        checkIndex(imageIndex);
        return height;
    }
    
    public int getWidth(int imageIndex) throws IOException {
        checkMetadata();
        checkIndex(imageIndex);
        return width;
    }
    
    /**
     * allowSearch is ignored because the frame count is known once the metadata is parsed.
     */
    public int getNumImages(boolean allowSearch) throws IOException {
        checkMetadata();
        return frames;
    }
    
    /**
     * Always a one-element iterator holding the cached specifier, whatever the frame.
     */
    public Iterator getImageTypes(int imageIndex) throws IOException {
        checkMetadata();
        checkIndex(imageIndex);
        ArrayList l = new ArrayList();
        l.add(imageTypeSpecifier);
        return l.iterator();
    }
    
    /**
     * Builds the color model from the dataset through ColorModelFactory. For RGB the sample model
     * comes from that color model; otherwise it is a one-band pixel-interleaved model of unsigned
     * shorts when more than 8 bits are allocated, or of bytes. The 1x1 size only fixes the layout,
     * because the destination image is later created at full size from this specifier.
     * IllegalValueException is wrapped so callers see an IOException.
     */
    private void determineImageTypeSpecifier() throws IOException {
        try {
            DicomImageInfo dcmInfo = new DicomImageInfo(dcm);
            ColorModel colorModel = ColorModelFactory.createColorModel(dcmInfo);
            SampleModel sampleModel = null;
            if (dcmInfo.getPhotometricInterpretation() == RGB) {
                sampleModel = colorModel.createCompatibleSampleModel(1, 1);
            } else {
                int type = bitsAllocated > 8? DataBuffer.TYPE_USHORT : DataBuffer.TYPE_BYTE;
                sampleModel = new PixelInterleavedSampleModel(type, 1, 1, 1, 1, new int[] { 0 } );
            }
            imageTypeSpecifier = new javax.imageio.ImageTypeSpecifier(colorModel, sampleModel);
        } catch (IllegalValueException e) {
            IOException ioe = new IOException(e+"");
            ioe.initCause(e);
            throw ioe;
        }
    }
    
    /**
     * Lets the superclass store the input, then marks the metadata stale so the next query
     * reparses.
     */
    public void setInput(Object input, boolean seekForwardOnly, boolean ignoreMetadata) {
        super.setInput(input, seekForwardOnly, ignoreMetadata);
        needsProcessing = true;
    }
    
    /**
     * Tests imageIndex only against frames, so it must run after checkMetadata has set frames.
     */
    private void checkIndex(int imageIndex) {
        if(imageIndex >= frames) {
            throw new IndexOutOfBoundsException("imageIndex >= " + frames);
        }
    }
    
    /**
     * Parses once per input. On DicomException the flag stays true, so a later call tries again,
     * and the exception is kept as the cause of the IOException.
     */
    private void checkMetadata() throws IOException {
        if(!needsProcessing) {
            return;
        }
        
        try {
            readMetadata();
            needsProcessing = false;
        } catch (DicomException de) {
            IOException ioe = new IOException("Encountered DicomException");
            ioe.initCause(de);
            throw ioe;
        }
    }
    
    /**
     * Only ImageInputStream and DicomObject inputs assign dcm; a stream is read through
     * ImageInputStreamWrapper.
     */
    private void readMetadata() throws IOException, DicomException {
        // wrap an ImageInputStream input as an InputStream
        if (this.getInput() instanceof ImageInputStream) {
            dcm = new DicomObject();
            dcm.read(new ImageInputStreamWrapper((ImageInputStream) this.getInput()), true);
        } else if (this.getInput() instanceof DicomObject) {
            dcm = (DicomObject) this.getInput();
        }
        
        //  Get the mandatory DICOM attributes that describe the image
        width = dcm.getI(467);
        height = dcm.getI(466);
        samplesPerPixel = dcm.getI(461);
        bitsAllocated = dcm.getI(475);
        // Whole bytes per sample are needed because the frame offsets use bitsAllocated / 8; 12
        // bits would give 1 byte and misplace every frame after the first.
        if(bitsAllocated % 8 != 0) {
            throw new IOException("DicomImageReader does not support BitsAllocated values that are not multiples of 8");
        }
        numberOfBits = dcm.getI(476);
        highBit = dcm.getI(477);
        
        // Values other than 0 or 1 do not fail here; planarConfiguration keeps its earlier value.
        if (dcm.getI(463) == 0) {
            planarConfiguration = COLOR_BY_PIXEL;
        } else if (dcm.getI(463) == 1) {
            planarConfiguration = COLOR_BY_PLANE;
        }
        // Unlike planar configuration, any value other than 0 or 1 aborts the parse.
        if (dcm.getI(478) == 0) {
            pixelRepresentation = PR_UNSIGNEDINT;
        } else if (dcm.getI(478) == 1) {
            pixelRepresentation = PR_TWOSCOMPLEMENT;
        } else {
            throw new IOException("DicomImageReader: missing or illegal value for PixelRepresentation");
        }
        
        // Maps the defined term string to the integer codes above; null or an unknown term raises
        // IOException.
        String PI = dcm.getS(462);
        if (PI == null) {
            throw new IOException("DicomImageReader: missing value for PhotometricInterpretation");
        } else if (PI.equals("MONOCHROME1")) {
            photometricInterpretation = MONOCHROME1;
        } else if (PI.equals("MONOCHROME2")) {
            photometricInterpretation = MONOCHROME2;
        } else if (PI.equals("PALETTE COLOR")) {
            photometricInterpretation = PALETTE_COLOR;
        } else if (PI.equals("RGB")) {
            photometricInterpretation = RGB;
        } else if (PI.equals("HSV")) {
            photometricInterpretation = HSV;
        } else if (PI.equals("ARGB")) {
            photometricInterpretation = ARGB;
        } else if (PI.equals("CMYK")) {
            photometricInterpretation = CMYK;
        } else if (PI.equals("YBR_FULL")) {
            photometricInterpretation = YBR_FULL;
        } else if (PI.equals("YBR_FULL_422")) {
            photometricInterpretation = YBR_FULL_422;
        } else if (PI.equals("YBR_PARTIAL_422")) {
            photometricInterpretation = YBR_PARTIAL_422;
        } else {
            throw new IOException("DicomImageReader: illegal value for PhotometricInterpretation: '" + PI + "'");
        }
        
        
        // Builds a mask of numberOfBits low one bits by shift and increment; starting from 0, 12
        // bits give 0xFFF.
        for (int i = 0; i < numberOfBits; i++) {
            bitMask <<= 1;
            bitMask++;
        } 
        // With no frame count attribute the image has a single frame; otherwise its integer value
        // is used.
        if (dcm.get(464) == null) {
            frames = 1;
        } else {
            frames = dcm.getI(464);
        }
        
        //transfer syntax
        DicomObject fmi = dcm.getFileMetaInformation();
        // Without file meta information the transfer syntax falls back to 8193, one of the
        // constants isEncapsulated treats as native.
        if (fmi == null) {
            transferSyntax = 8193;
        } else {
            String TS = fmi.getS(31);
            if (TS == null) {
                throw new IOException("DicomImageReader: transfer syntax missing");
            }
            try {
                // An unrecognised UID becomes a DicomException, which checkMetadata turns into an
                // IOException.
                transferSyntax = UID.getUIDEntry(TS).getConstant();    //transfer syntax constant as defined by UID
            } catch (UnknownUIDException exp) {
                throw new DicomException(exp+"");
            }
        }
        
        // Each channel is built from a descriptor tag and a data tag; getPalette supports only 8
        // allocated bits.
        if (photometricInterpretation == PALETTE_COLOR) {
            red = getPalette(498, 494);
            green = getPalette(499, 495);
            blue = getPalette(500, 496);
        }
        
        // Runs last because it reads dcm and bitsAllocated after they are set.
        determineImageTypeSpecifier();
    }
    
    /**
     * tag2 is the descriptor: item 0 gives the entry count and item 1 the first mapped pixel
     * value. tag1 holds 16-bit little-endian entries as bytes. The 256 slots below the offset
     * repeat the high byte of the first entry, the mapped slots take each entry's high byte, and
     * the rest repeat the high byte of the last entry. With offset 10 and 100 entries, slots 10 to
     * 109 come from the table and slots 110 to 255 from the last entry.
     */
    private byte[] getPalette(int tag1, int tag2) throws DicomException, IOException {
        int nofBytesInLUT = dcm.getI(tag2, 0);
        int offset = dcm.getI(tag2, 1);
        dcm.getI(tag2, 2);
        byte[] lookup = (byte[]) dcm.get(tag1);
        if (lookup == null || lookup.length < 2) {
            throw new IOException("DicomImageReader: missing or incomplete palette color lookup table data");
        }
        // Entries are little-endian pairs, low byte first.
        int startValue = (lookup[0] & 0xff) + ((lookup[1] & 0xff) << 8);
        int endValue = (lookup[lookup.length - 2] & 0xff) + ((lookup[lookup.length - 1] & 0xff) << 8);
        if (bitsAllocated == 8) {
            byte[] result = new byte[256];
            // Offset and count are clamped so no write passes slot 255 and no read passes the
            // table; offset 200 with 100 entries copies only 56.
            offset = Math.max(0, Math.min(offset, result.length));
            int nofEntries = Math.max(0, Math.min(nofBytesInLUT, Math.min(lookup.length / 2, result.length - offset)));
            for (int i = 0; i < offset; i++) {
                result[i] = (byte) (startValue >> 8);
            }
            for (int i = 0; i < nofEntries; i++) {
                result[offset+i] = (byte) (((lookup[2*i] & 0xff) + ((lookup[2*i+1] & 0xff) << 8)) >> 8);                    //take the high byte
            }
            for (int i = offset+nofEntries; i < result.length; i++) {
                result[i] = (byte) (endValue >> 8);
            }
            return result;
        } else {
            throw new IOException("DicomImageReader: unsupported Bits Allocated value for palette color image: " + bitsAllocated);
        }
    }
    
    /**
     * When WindowCenter and WindowWidth exist, both are floored and, if slope and intercept both
     * exist, mapped from output units back to stored values. Center 40, width 400, slope 1 and
     * intercept -1024 give center 1064 and width 400. Without a window the full stored range is
     * used: 12 bits give width 4095 and center 2047.
     */
    private void calculateWindowCenter() throws IOException {
        try {
            if (dcm.getSize(487) > 0 && dcm.getSize(488) > 0) {
                //WindowCenter and WindowWidth
                center_dicom = (int) Math.round(Math.floor(Float.valueOf(dcm.getS(487)).floatValue()));
                window_dicom = (int) Math.round(Math.floor(Float.valueOf(dcm.getS(488)).floatValue()));
                
                //Rescale Intercept and Slope: The values of the pixels are transformed according to: y = m*x + b, where x is the pixel value, y is the output value, m is the Rescale Slope, and b is the Rescale Intercept.
                if (dcm.getSize(490) > 0 && dcm.getSize(489) > 0) {
                    
                    float slope = Float.valueOf(dcm.getS(490)).floatValue();
                    float intercept = Float.valueOf(dcm.getS(489)).floatValue();
                    this.center_dicom = (int) ((this.center_dicom - intercept) / slope);      //linear function f(y) = x -> f(y) = (y - b)/m
                    this.window_dicom = (int) (this.window_dicom / slope);      //just the difference has to be divided by m: z = y1 - y0  -> f(z) = x1 - x0 = z/m
                }
            } else {
                //well-known min and max
                int max = (1 << numberOfBits) - 1;     //2^n_bits - 1  e.g. numberOfBits = 8 -> 0xff    numberOfBits = 6 -> 111111
                int min = max - max;        // 0
                
                this.window_dicom = max - min;
                this.center_dicom = min + window_dicom / 2;
            }
        } catch (DicomException de) {
            IOException ioe = new IOException("DicomException occured: " + de);
            ioe.initCause(de);
            throw ioe;
        }
    }
    
    /**
     * Builds one entry per possible stored value, 2^bits_allocated in all. Values below center -
     * width/2 map to 0, values up to center + width/2 ramp linearly to just under 255, and higher
     * values map to 255; invers swaps black and white. Both bounds are clamped to the table. With
     * 8 bits, center 128 and width 100, min is 78 and max 178, and value 128 maps to (50*255)/100
     * = 127.
     */
    public static byte[] createLUT(int bits_allocated, int width, int center, boolean invers) { //invers means photometric interpretation monochrome1
        byte[] result = new byte[1<<bits_allocated];
        int min = Math.min(Math.max(center - (width / 2), 0), result.length);
        int max = Math.min(center + (width / 2), result.length);
        int i = 0;
        for (; i < min; i++) {
            if (!invers) {
                result[i] = 0;
            } else {
                result[i] = (byte) 0xff;
            }
        }
        for (; i < max; i++) {
            if (!invers) {
                result[i] = (byte) (((i - min) * 255) / (max - min));
            } else {
                result[i] = (byte) (((max - i) * 255) / (max - min));
            }
        }
        for (; i < result.length; i++) {
            if (!invers) {
                result[i] = (byte) 0xff;
            } else {
                result[i] = 0;
            }
        }
        return result;
    }
    
    /**
     * Checks the metadata and the index, then dispatches on transferSyntax.
     */
    public BufferedImage read(int imageIndex, ImageReadParam param) throws IOException {
        checkMetadata();
        checkIndex(imageIndex);
        
        // These constants go to an Image I/O JPEG reader; non-RGB results are re-wrapped with the
        // cached color model over the decoded raster, so the sample values stay as decoded.
        if (transferSyntax == 8196 || transferSyntax == 8199 || transferSyntax == 8205) {
            BufferedImage result = this.decodeJPEG(imageIndex);
            if (photometricInterpretation != RGB) {
                return new BufferedImage(imageTypeSpecifier.getColorModel(), result.getRaster(), false, null);
            } else {
                return result;
            }
        } else if (transferSyntax == 8225 || transferSyntax == 8224) {
            // decodeJPEG2000 takes the frame from frameToDecode; it returns null when decoding
            // fails, and that null is passed on.
            frameToDecode = imageIndex;
            BufferedImage result = this.decodeJPEG2000();
            if(result == null) {
                return null;
            }
            // Signed samples decoded as shorts are offset by 2^(numberOfBits-1) in place and
            // reused as unsigned shorts; with 12 bits, -2048 becomes 0 and 2047 becomes 4095. The
            // new raster is one band, width by height.
            if(result.getRaster().getTransferType() == DataBuffer.TYPE_SHORT) {
                // need to unshift the data into a new DataBufferUShort
                DataBufferShort dataBuffer = (DataBufferShort)result.getRaster().getDataBuffer();
                short[] data = dataBuffer.getData();
                int size = dataBuffer.getSize();
                int shiftBy = (1 << (numberOfBits - 1));
                for(int i=0;i<size;++i) {
                    data[i] += shiftBy;
                }
                WritableRaster raster = Raster.createInterleavedRaster(new  DataBufferUShort(data, dataBuffer.getSize()), width, height, width, 1, new int[]{0}, new Point(0,0));
                return new BufferedImage(imageTypeSpecifier.getColorModel(), raster, false, null);
            } else {
                // Other results take the cached color model only if it accepts their raster.
                if(imageTypeSpecifier.getColorModel().isCompatibleRaster(result.getRaster())) {
                    return new BufferedImage(imageTypeSpecifier.getColorModel(), result.getRaster(), false, null);
                } else {
                    return result;                 //keep the color model chosen by the JPEG 2000 reader
                }
            }
        } else if (transferSyntax == 8216 || transferSyntax == 8217) {
            // JPEG-LS output is always re-wrapped with the cached color model.
            frameToDecode = imageIndex;
            BufferedImage result = this.decodeJPEGLS();
            return new BufferedImage(imageTypeSpecifier.getColorModel(), result.getRaster(), false, null);
        } else {
            // Native, RLE and lossless JPEG data are written into the destination made by
            // getDestination from param and the cached type; tile (0,0) covers the whole image
            // because a BufferedImage has a single tile.
            BufferedImage dest = this.getDestination(param, getImageTypes(imageIndex), width, height);
            DataBuffer destData = (dest.getWritableTile(0,0)).getDataBuffer();
            try {
                this.writePixelsToDataBuffer(destData, imageIndex);
            } catch (DicomException de) {
                IOException ioe = new IOException();
                ioe.initCause(de);
                throw ioe;
            }
            return  dest;
        }
    }
    
    // native (non-encapsulated) transfer syntaxes: implicit/explicit VR little endian, explicit VR big endian, deflated
    private boolean isEncapsulated() {
        return (transferSyntax != 8193 &&
                transferSyntax != 8194 &&
                transferSyntax != 8195 &&
                transferSyntax != 8227);
    }
    /**
     * Fills data with one frame. RLE decodes straight into the buffer and returns; lossless JPEG
     * yields a byte array read from offset 0; native data is the pixel data element read at the
     * frame's offset. The data buffer is cast by photometric interpretation and stored bits, so it
     * must be of the type determineImageTypeSpecifier chose, or the cast throws.
     */
    private void writePixelsToDataBuffer(DataBuffer data, int imageIndex) throws DicomException, IOException {
        byte[] srcdata = null;  
        int offset = 0;
        
        if (isEncapsulated()) {
            if (transferSyntax == 8198) {
                this.decodeRLE(imageIndex, data);
                return;
            } else if (transferSyntax == 8197) {
                srcdata = this.decodeJPEGLossless(imageIndex);
                offset = 0;
            }
        } else {
            srcdata = (byte[]) dcm.get(1184);
            // Frames lie back to back; for 512x512, 16 bits and one sample, frame 2 starts at
            // 2*1*512*512*2 = 1048576 bytes.
            offset = (bitsAllocated / 8) * samplesPerPixel * width * height *imageIndex;
        }
        
        if ((photometricInterpretation == MONOCHROME1) || (photometricInterpretation == MONOCHROME2)) {
            // Eight stored bits are copied byte for byte, up to the shorter array length.
            if (numberOfBits == 8) {
                byte[] target = ((DataBufferByte) data).getData();
                System.arraycopy(srcdata, offset, target, 0, Math.min(srcdata.length, target.length));
            } else if (numberOfBits > 8) {
                // Each little-endian pair is rebuilt from its low byte and a high byte reduced to
                // its stored bits.
                short[] target = ((DataBufferUShort) data).getData();
                // shift that keeps only the stored bits of the high byte
                int shift = 32 - (numberOfBits - 8);
                // Limits the loop to the whole pairs left after the frame offset and to the target
                // size.
                int nofShorts = Math.min(target.length, (srcdata.length - offset) / 2);
                // The arithmetic right shift sign-extends the top stored bit, and adding
                // 2^(numberOfBits-1) moves the range to unsigned; with 12 bits, high byte 0x08 and
                // low byte 0x00 (-2048) give -8<<8 = -2048, plus 2048 = 0.
                if (pixelRepresentation == PR_TWOSCOMPLEMENT) {
                    int signExtensionMask = 1 << (numberOfBits - 1);
                    for (int i = 0; i < nofShorts; i++) {
                        int lobyte = (srcdata[offset + 2*i] & 0xff);
                        target[i] = (short) ((((srcdata[offset + 2*i + 1] << shift) >> shift) <<8) + lobyte +signExtensionMask);
                    }
                } else {
                    // The logical right shift drops the bits above the stored ones; with 12 bits,
                    // high byte 0xF3 keeps 0x3.
                    for (int i = 0; i < nofShorts; i++) {
                        int lobyte = (srcdata[offset + 2*i] & 0xff);
                        target[i] = (short) ((((srcdata[offset + 2*i + 1] << shift) >>> shift)<<8)+lobyte);
                    }
                }
            }
        } else if (photometricInterpretation == RGB) {
            // Interleaved triples are packed into opaque ARGB ints, red in bits 16 to 23.
            if (planarConfiguration == COLOR_BY_PIXEL) {
                //DataBufferInt, sRGB ColorModel
                int[] rgb = ((DataBufferInt) data).getData();
                int nofPixels = Math.min(srcdata.length / 3, rgb.length);
                for(int i = 0; i < rgb.length; i++) {
                  rgb[i] = (0xff << 24) + ((srcdata[offset + 3*i] & 0xff) << 16) + ((srcdata[offset + 3*i+1] & 0xff) << 8) + (srcdata[offset + 3*i+2] & 0xff);
                }
            } else if(planarConfiguration == COLOR_BY_PLANE) {
                //Component Interleaved: the rgb planes are not handled
            } else {
                // shouldn't happen, since we have come this far ...
                throw new DicomException("Unknown planar configuration: " + planarConfiguration);
            }
        } else if (photometricInterpretation == PALETTE_COLOR) {
            // Palette indices are copied as raw bytes, up to the shorter array length.
            byte[] target = ((DataBufferByte) data).getData();
            System.arraycopy(srcdata, offset, target, 0, Math.min(srcdata.length, target.length));
        }
    }
    
    /**
     * Takes the frame's encapsulated bytes and lets Rle decode into the array that matches the
     * photometric interpretation: ints for RGB, the byte bank or unsigned shorts for monochrome up
     * to 16 stored bits, and the byte bank for 8-bit palette. Any other case raises IOException.
     */
    private void decodeRLE(int imageIndex, DataBuffer dest) throws IOException {
        int nofBytesPerSample = (bitsAllocated > 8)? 2 : 1;
        int bufferSize = width * height * nofBytesPerSample * samplesPerPixel;
        
        
        byte[] encapsulatedFrame = getJPEGorRLEPixelDataForFrame(imageIndex);
        
        Rle rle = new Rle();
        rle.setDimension(width, height);
        
        ByteArrayInputStream bais = new ByteArrayInputStream(encapsulatedFrame);
        if (photometricInterpretation == RGB) {         //ARGB
            rle.read(bais, ((DataBufferInt) dest).getData());
        } else if (photometricInterpretation == MONOCHROME1 || photometricInterpretation == MONOCHROME2) {
            if (numberOfBits == 8) {
                rle.read(bais, ((DataBufferByte) dest).getBankData());
                return;
            } else if (numberOfBits > 8 && numberOfBits <= 16) {
                rle.read(bais, ((DataBufferUShort) dest).getData());
            } else {
                throw new IOException("unsupported number of bits for MONOCHROME and RLE :" + numberOfBits);
            }
        } else if (photometricInterpretation == PALETTE_COLOR) {
            if (numberOfBits == 8) {
                rle.read(bais, ((DataBufferByte) dest).getBankData());
             } else {
                 throw new IOException("unsupported number of bits for MONOCHROME and RLE :" + numberOfBits);
             }
        } else  {
            throw new IOException("unsupported photometric interpreation for RLE");
        }
    }
    
    /**
     * Decodes one frame with an Image I/O reader found by the image/jpeg MIME type.
     */
    private BufferedImage decodeJPEG(int imageIndex) throws IOException {
        byte[] encapsulatedFrame = getJPEGorRLEPixelDataForFrame(imageIndex);
        ImageReader reader = null;
        Iterator it = ImageIO.getImageReadersByMIMEType("image/jpeg");
        // prefer the CLibJPEGImageReader, else take the last reader found
        while (it.hasNext()) {
                reader = (ImageReader) it.next();
                if ((reader.getClass()).getName().equals("com.sun.media.imageioimpl.plugins.jpeg.CLibJPEGImageReader")) {
                break;
            }
        }
        BufferedImage bi = null;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(encapsulatedFrame);
            reader.setInput(new MemoryCacheImageInputStream(bais));
            bi = reader.read(0, reader.getDefaultReadParam());
            // The reader is disposed right after reading; bi keeps the decoded raster.
            reader.dispose();
            //unshift signed pixel data
            if(pixelRepresentation == PR_TWOSCOMPLEMENT) {
                int shiftBy = (1 << (numberOfBits - 1));
                WritableRaster raster = bi.getRaster();
                if(numberOfBits > 8) {
                    DataBufferUShort dataBuffer = (DataBufferUShort) (raster.getDataBuffer());
                    short[] data = dataBuffer.getData();
                    for(int i=0;i<data.length;++i) {
                        data[i] += shiftBy;
                    }
                } else if(numberOfBits <= 8) {
                    DataBufferByte dataBuffer = (DataBufferByte) (raster.getDataBuffer());
                    byte[] data = dataBuffer.getData();
                    for(int i=0;i<data.length;++i) {
                        data[i] += shiftBy;
                    }
                }
            }
            return bi;
        } catch (Throwable e) {
            IOException ioe = new IOException("Error decoding JPEG image: " + e);
            ioe.initCause(e);
            throw ioe;
        }
    }
    
    /**
     * Decodes the frame's encapsulated bytes with Jpeg14Decoder and returns its byte output, which
     * writePixelsToDataBuffer reads from offset 0.
     */
    private byte[] decodeJPEGLossless(int imageIndex) throws IOException {
        int nofBytesPerSample = (bitsAllocated > 8)? 2 : 1;
        byte[] dstFrame = new byte[width*height*nofBytesPerSample];
        int bufferSize = width * height * nofBytesPerSample;
        
        byte[] encapsulatedFrame = getJPEGorRLEPixelDataForFrame(imageIndex);
        
        Jpeg14Decoder jpegDecoder = new Jpeg14Decoder();
        byte[] result = jpegDecoder.decode(encapsulatedFrame);
        
        return result;
    }
    
    /**
     * Tests whether a fragment closes a frame: the bytes FF D9, in either order, must sit among
     * the last three bytes, so one trailing pad byte is allowed. A two-byte fragment must be
     * exactly FF D9, and a shorter one never matches.
     */
    private final static boolean hasEOIMarker(final byte[] b) {
        int len = b.length;
        if (len < 2) {
            return false;
        }
        if (len == 2) {
            return b[0] == (byte) 0xFF && b[1] == (byte) 0xD9;
        }
        byte b1 = b[len - 1];
        byte b2 = b[len - 2];
        byte b3 = b[len - 3];
        return (b2 == (byte) 0xFF && b1 == (byte) 0xD9)
        || (b3 == (byte) 0xFF && b2 == (byte) 0xD9) || (b2 == (byte) 0xD9 && b1 == (byte) 0xFF)
        || (b3 == (byte) 0xD9 && b2 == (byte) 0xFF);
    }
    
    /**
     * nofFragments counts the items after the first item of the pixel data element. With exactly
     * one fragment per frame, item imageIndex+1 is returned as is. Otherwise fragments are scanned
     * from item 1, and those of the requested frame are joined until one ends in the end marker.
     * With fragments A, B (ends) and C (ends), frame 1 returns C.
     */
    private byte[] getJPEGorRLEPixelDataForFrame(int imageIndex) throws IOException {
        int nofFragments = dcm.getSize(1184) - 1;
        // Every frame needs at least one fragment, so an index beyond the fragment count cannot be
        // served.
        if (imageIndex > nofFragments - 1) {
            throw new IOException("error decoding JPEG encapsulated stream: number of fragments  " + nofFragments + " < specified frame " + imageIndex);
        }
        if (this.frames == nofFragments) {
            return (byte[]) dcm.get(1184, imageIndex+1);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int frame = 0;
        for (int i = 1; i <= nofFragments; i++) {
            byte[] b = (byte[]) dcm.get(1184, i);
            if (frame == imageIndex) {
                baos.write(b);
            }
            if (hasEOIMarker(b)) {
                frame++;
            }
            if (frame > imageIndex) {
                break;
            }
        }
        baos.close();
        return baos.toByteArray();
    }
    
    /**
     * Collects the bytes of frameToDecode and decodes them with a JPEG 2000 reader and provider
     * created by reflection from class names, so that library is needed only at run time. A
     * creation failure becomes an IOException; a decode failure prints the stack trace and returns
     * null.
     */
    private BufferedImage decodeJPEG2000() throws IOException {
        // combine the fragments of the requested frame
        int nofFragments = dcm.getSize(1184);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(getJPEGorRLEPixelDataForFrame(frameToDecode));
        baos.close();
        
        // create the JAI Image I/O JPEG 2000 codec library reader by reflection
        Object javaJ2KReaderSpi = null;
        ImageReader reader = null;
        
        try {
            javaJ2KReaderSpi = Class.forName("com.sun.media.imageioimpl.plugins.jpeg2000.J2KImageReaderCodecLibSpi").newInstance();
            reader = (ImageReader) Class.forName("com.sun.media.imageioimpl.plugins.jpeg2000.J2KImageReaderCodecLib").getConstructor(new Class[]{ImageReaderSpi.class}).newInstance(new Object[]{javaJ2KReaderSpi});
            
        } catch (Exception e) {
            IOException ioe = new IOException("Error creating JAI Image IO JPEG2000 Reader:"+e);
            ioe.initCause(e);
            throw ioe;
        }
        
        BufferedImage image = null;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            reader.setInput(new MemoryCacheImageInputStream(bais));
            image = reader.read(0, reader.getDefaultReadParam());
            return image;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }
    
    /**
     * Collects the bytes of frameToDecode and decodes them with the last Image I/O reader
     * registered for the jls suffix; decode errors are wrapped in an IOException.
     */
    private BufferedImage decodeJPEGLS() throws IOException {
        // combine the fragments of the requested frame
        int nofFragments = dcm.getSize(1184);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(getJPEGorRLEPixelDataForFrame(frameToDecode));
        baos.close();
        
        ImageReader reader = null;
        ImageIO.getReaderMIMETypes();
        Iterator it = ImageIO.getImageReadersBySuffix("jls");
        // take the last JPEG-LS reader found
        while (it.hasNext()) {
            reader = (ImageReader) it.next();
        }
        
        BufferedImage image = null;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            reader.setInput(new MemoryCacheImageInputStream(bais));
            image = reader.read(0, reader.getDefaultReadParam());
            return image;
        } catch (Throwable t) {
            IOException ioe = new IOException("Error decoding JPEG-LS image: " + t);
            ioe.initCause(t);
            throw ioe;
        }
    }
    
    /**
     * Adapts an ImageInputStream to InputStream for DicomObject.read by forwarding the three read
     * forms unbuffered; other methods keep InputStream's defaults.
     */
    class ImageInputStreamWrapper extends InputStream {
        ImageInputStream imageInputStream;
        ImageInputStreamWrapper(ImageInputStream imageInputStream) {
            this.imageInputStream = imageInputStream;
        }
        public int read() throws IOException {
            return imageInputStream.read();
        }
        public int read(byte[] b) throws IOException {
            return imageInputStream.read(b);
        }
        public int read(byte[] b, int off, int len) throws IOException {
            return imageInputStream.read(b, off, len);
        }
    }
}
