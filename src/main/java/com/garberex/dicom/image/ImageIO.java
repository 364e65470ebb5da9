/*
 * Turns the pixel data of a DicomImage into AWT ImageProducers, one per frame, and writes pixels
 * from an ImageProducer back into it. The constructor reads dimensions, bit depths, photometric
 * interpretation, frame count, maximum value and transfer syntax once into fields that every later
 * call relies on. getImageProducer checks the frame index and has getPixels slice and widen that
 * frame's bytes, or decompress them. It then wraps the result in a MemoryImageSource whose color
 * model depends on the photometric interpretation. setImageProducer runs a producer into a
 * PixelConsumer and blocks on this object's monitor until the consumer signals that it has written
 * the image.
 */
package com.garberex.dicom.image;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.UID;
import com.garberex.dicom.UnknownUIDException;
import com.garberex.dicom.codec.Compression;

import java.awt.Toolkit;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.io.IOException;
import java.util.Vector;

/**
 * Relation object between DICOM image and ImageProducer.
 * Builds ImageProducers out of the frames of a DicomImage and writes the pixels
 * of an ImageProducer back into it.
 */
public class ImageIO 
{
    /**
     * The DicomImage-object that this ImageIO-object works on.
     */
    DicomImage dcm;
    /**
     * Width of the image that this ImageIO-object works on.
     */
    int width;
    /**
     * Height of the image that this ImageIO-object works on.
     */
    int height;
    /**
     * # Bits Allocated.
     */
    int bitsAllocated;
    /**
     * # Bits Stored.
     */
    int bitsStored;
    /**
     * Number of frames of the image that this ImageIO-object works on.
     */
    int frames;
    /**
     * Highest pixel value, 0 if unknown.
     */
    int max;
    /**
     * Planar configuration.
     */
    int planarConfiguration;
    /**
     * Bitmask for masking based on number of BitsStored.
     */
    int mask;
    /**
     * Pixel representation.
     */
    int pixelRepresentation;
    /**
     * Photometric interpretation, trimmed; null if absent.
     */
    String photometricInterpretation;
    /**
     * Pixel decoding necessary?
     */
    boolean decode=false;
    /**
     * The transfer syntax constant, 0 for uncompressed transfer syntaxes.
     */
    int encoding;


    /**
     * Set the transfer syntax to identify the encoding of this image.
     * @param encoding The transfer syntax constant.
     */
    void setEncoding(int encoding) {
        // Constants 8193, 8194 and 8195 are stored as 0, so getPixels reads them as raw bytes like
        // any uncompressed syntax; every other value is kept and sends frames through the
        // decompressor instead.
        switch (encoding) {
        case 8193:
        case 8194:
        case 8195:
            this.encoding=0;
            break;
        default:
            this.encoding=encoding;
        }
    }


    /**
     * Helper method for getImageProducer.
     * This method (silently) takes care of byte to integer conversion if necessary.
     * Compressed frames are returned as the decompressor delivers them.
     * It is up to the caller to check errors on transfer syntax etc.
     * @return The pixel material, either byte[] or int[] material depending on bitsAllocated, or null.
     */
    Object getPixels(int i) {
        // Palette color and 8-bit monochrome come back as byte[], wider monochrome and RGB as
        // int[]; for any other photometric interpretation or bit depth n stays null and null is
        // returned.
        byte[] b=null;
        int[] n=null;
        // Frame i is item i+1 of element 1184; the decompressor's output is returned directly and
        // skips every conversion below.
        if (encoding!=0) {
            try {
                return Compression.decompressFrame(encoding,
                        (byte[])dcm.get(1184, i+1),
                        width,
                        height);
            } catch (DicomException e) {
                // A codec error is printed and an I/O error is dropped; both give null, which
                // getImageProducer turns into a DicomException.
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                return null;
            }
        } else {
            // A single frame uses the whole element without copying; otherwise frame i is copied
            // out of the concatenated frames at i times the frame size.
            if (frames==1) {
                b=(byte[])dcm.get(1184);
            } else {
                if (bitsAllocated>8) {
                    // Frame size is width*height*bitsAllocated/8 bytes, e.g. 512×512 at 16 bits
                    // gives 524288, so frame 2 starts at byte 1048576.
                    b=new byte[width*height*bitsAllocated/8];
                    System.arraycopy(dcm.get(1184), width*height*i*bitsAllocated/8, b, 0, width*height*bitsAllocated/8);
                } else {
                    // At 8 bits or fewer, frames are sized at three bytes per pixel for RGB and
                    // one byte otherwise.
                    if (photometricInterpretation.equals("RGB")) {
                        b=new byte[width*height*3];
                        System.arraycopy(dcm.get(1184), width*height*i*3, b, 0, width*height*3);
                    } else {
                        b=new byte[width*height];
                        System.arraycopy(dcm.get(1184), width*height*i, b, 0, width*height);
                    }
                }
            }
        }

        // Palette indices stay as bytes so the IndexColorModel built in getImageProducer can map
        // them directly.
        if (photometricInterpretation.equals("PALETTE COLOR")) {
            return b;
        } else {
            if (photometricInterpretation.startsWith("MONOCHROME")) {
                // 8-bit gray is returned as the raw frame; wider samples are assembled
                // little-endian into ints and cut to bitsStored by mask.
                if (bitsAllocated==8) {
                    return b;  //byte[] array
                } else {
                    if (bitsAllocated==16) {
                        n=new int[width*height];
                        if (pixelRepresentation==1) {
                            for (int j=0; j<width*height; j++) {
                                // For pixelRepresentation 1 the high byte is taken signed and
                                // 0x8000 is added, shifting the range up by 32768: bytes 0x00,0xFF
                                // (−256) give 32512.
                                n[j]=UnsignedBytes.toUnsigned(b[2*j])+((b[2*j+1]<<8)+0x8000);
                                n[j]&=mask;
                                if (j>0x20000 && j<0x20200) System.out.println(n[j]);
                            }
                        } else {
                            for (int j=0; j<width*height; j++) {
                                // Low byte first, e.g. bytes 0x34,0x12 give 0x1234, then only the
                                // low bitsStored bits are kept.
                                n[j]=UnsignedBytes.toUnsigned(b[2*j])+(UnsignedBytes.toUnsigned(b[2*j+1])<<8);
                                n[j]&=mask;
                            }
                        }
                    } else {
                        // 24- and 32-bit samples use three or four little-endian bytes the same
                        // way; at 32 bits mask is −1, so a high byte of 0x80 or more leaves the
                        // int negative.
                        if (bitsAllocated==24) {
                            n=new int[width*height];
                            for (int j=0; j<width*height; j++) {
                                n[j]=UnsignedBytes.toUnsigned(b[3*j])+(UnsignedBytes.toUnsigned(b[3*j+1])<<8)+(UnsignedBytes.toUnsigned(b[3*j+2])<<16);
                                n[j]&=mask;
                            }
                        } else {
                            if (bitsAllocated==32) {
                                n=new int[width*height];
                                for (int j=0; j<width*height; j++) {
                                    n[j]=UnsignedBytes.toUnsigned(b[4*j])+(UnsignedBytes.toUnsigned(b[4*j+1])<<8)+(UnsignedBytes.toUnsigned(b[4*j+2])<<16)+(UnsignedBytes.toUnsigned(b[4*j+3])<<24);
                                    n[j]&=mask;
                                }
                            } else {
                                // Any other bit depth is only reported on standard output and
                                // leaves n null.
                                System.out.println("BA: "+bitsAllocated);
                            }
                        }
                    }
                }
            }
            // Packs RGB as 0xRRGGBB for the DirectColorModel; planar configuration 0 reads
            // interleaved triplets, any other value reads three planes, pixel j sitting at j,
            // w*h+j and 2*w*h+j.
            if (photometricInterpretation.equals("RGB")) {
                n=new int[width*height];
                if (planarConfiguration==0) {
                    for (int j=0; j<width*height; j++) {
                        n[j]=UnsignedBytes.toUnsigned(b[3*j])<<16;
                        n[j]+=UnsignedBytes.toUnsigned(b[3*j+1])<<8;
                        n[j]+=UnsignedBytes.toUnsigned(b[3*j+2]);
                    }
                } else {
                    for (int j=0; j<width*height; j++) {
                        n[j]=UnsignedBytes.toUnsigned(b[j])<<16;
                        n[j]+=UnsignedBytes.toUnsigned(b[width*height+j])<<8;
                        n[j]+=UnsignedBytes.toUnsigned(b[2*width*height+j]);
                    }
                }
            }
            return n;
        }
    }


    /**
     * Builds a 256-entry lookup table for one channel from palette element g and descriptor t,
     * whose value 0 is the entry count and value 1 the first mapped pixel value. Each 16-bit entry
     * keeps only its high byte, and indexes below firstMapped get the first entry.
     */
    byte[] getPalette(int g, int t) throws DicomException {
        int descrSize=dcm.getI(t, 0);
        int firstMapped=dcm.getI(t, 1);
        byte[] b=new byte[256];
        // start is firstMapped clamped to 0..256 so the fill loops stay inside the table; e.g.
        // firstMapped 16 fills indexes 0 to 15 with the first entry.
        int start=Math.max(0, Math.min(firstMapped, b.length));
        int size;
        // One value means the entries arrive as a little-endian byte array of two bytes per entry;
        // otherwise each entry is read as a separate integer value of the element.
        if ((size=dcm.getSize(g))==1) {
            byte[] bts=(byte[])dcm.get(g);
            // At least one entry is needed, because it supplies the fill value.
            if (bts==null || bts.length<2)
                throw new DicomException("Palette data too short");
            int entry=UnsignedBytes.toUnsigned(bts[0]) + (UnsignedBytes.toUnsigned(bts[1])<<8);
            for (int i=0; i<start; i++) {
                b[i]=(byte)(entry>>8);
            }
            // Stops after descrSize entries or at the end of the bytes, skipping targets below 0
            // and stopping at 256; e.g. entry 0x1234 stores 0x12.
            for (int i=0; i<descrSize && 2*i+1<bts.length; i++) {
                int k=i+firstMapped;
                if (k<0)
                    continue;
                if (k>=b.length)
                    break;
                entry=UnsignedBytes.toUnsigned(bts[2*i]) + (UnsignedBytes.toUnsigned(bts[2*i+1])<<8);
                b[k]=(byte)(entry>>8);
            }
        } else {
            int entry=dcm.getI(g, 0);
            int i;
            for (i=0; i<start; i++) {
                b[i]=(byte)(entry>>8);
            }
            // The bound keeps writes below index 256; value j of the element becomes the entry for
            // pixel value j+firstMapped.
            for (int j=0; j<descrSize && j+firstMapped<b.length; j++) {
                entry=dcm.getI(g, j);
                b[j+firstMapped]=(byte)(entry>>8);
            }
        }
        return b;
    }


    /**
     * Largest masked value of a converted frame, 0 for an empty array.
     */
    int calcMax(int[] n) {
        int m=0;
        for (int i=0; i<n.length; i++)
            if ((n[i]&mask)>m)
                m=(n[i]&mask);
        return m;
    }


    /**
     * Largest masked sample read straight from raw little-endian bytes; 8 bits is taken as 255
     * without scanning, and 24 bits or any other depth gives 0.
     */
    int calcMax(byte[] b) {
        int m=0;
        if (bitsAllocated==8) {
            m=255; 
        } else if (bitsAllocated==16) {
            int so=0;
            for (int i=0; i<b.length/2; i++) {
                so=UnsignedBytes.toUnsigned(b[2*i])+(UnsignedBytes.toUnsigned(b[2*i+1])<<8);
                if ((so&mask)>m)
                    m=(so&mask);
            }
        } else if (bitsAllocated==32) {
            int so=0;
            for (int i=0; i<b.length/4; i++) {
                so=UnsignedBytes.toUnsigned(b[4*i])+(UnsignedBytes.toUnsigned(b[4*i+1])<<8)
                    +(UnsignedBytes.toUnsigned(b[4*i+2])<<16) + (UnsignedBytes.toUnsigned(b[4*i+3])<<24);
                if ((so&mask)>m)
                    m=(so&mask);
            }
        }
        return m;
    }


    public ImageIO(DicomImage image) throws DicomException {
        dcm=image;
        width=dcm.getI(467);
        height=dcm.getI(466);
        bitsAllocated=dcm.getI(475);
        bitsStored=dcm.getI(476);
        pixelRepresentation=dcm.getI(478);
        // Keeps the low bitsStored bits, e.g. 12 gives 0xFFF; from 32 up all bits are kept,
        // because Java takes shift counts modulo 32 and 1<<32 would be 1.
        mask=(bitsStored>=32) ? -1 : (1 << bitsStored) - 1;
        planarConfiguration=dcm.getI(463);
        photometricInterpretation=dcm.getS(462);
        // Trimmed so that padded strings still match the equals checks in getPixels and
        // getImageProducer.
        if (photometricInterpretation!=null)
            photometricInterpretation=photometricInterpretation.trim();
        // Integer.MAX_VALUE counts as absent: frames falls back to 1, and max to 0, which makes
        // getImageProducer compute it.
        if ((frames=dcm.getI(464))==Integer.MAX_VALUE)
            frames=1;
        if ((max=dcm.getI(480))==Integer.MAX_VALUE)
            max=0;
        try {
            String uid;
            // If the file meta information cannot be read the syntax is unknown and encoding stays
            // 0 (uncompressed); an UnknownUIDException from the lookup is rethrown as
            // DicomException.
            try {
            uid=dcm.getFileMetaInformation().getS(31);
            } catch (Exception e) {
                uid=null;
            }
            int e=0;
            if (uid!=null)
                e=UID.getUIDEntry(uid).getConstant();
            setEncoding(e);
        } catch (UnknownUIDException e) {
            throw new DicomException("ImageIO not possible: "+e.getMessage());
        }
    }


    /**
     * Retrieve production image within DICOM.
     * Returns an ImageProducer object corresponding to the constructing object.
     */
    public ImageProducer getImageProducer() throws DicomException {
        return getImageProducer(0);
    }


    /**
     * Retrieve production image within DICOM.
     * Returns an ImageProducer object corresponding to the constructing object.
     * This image producer can be used to createImage.
     * @param i the frame number (zero-based).
     */
    public ImageProducer getImageProducer(int i) throws DicomException {
        // Frames are zero-based, so i must be below frames.
        if (i>=frames)
            throw new DicomException("Index exceeds number of frames");
        // For encoding 8196 the frame bytes go to the AWT toolkit to decode, bypassing getPixels
        // and the color models below.
        if (encoding==8196) {
            return  Toolkit.getDefaultToolkit().createImage((byte[])dcm.get(1184, i+1)).getSource();
        }
        Object n=getPixels(i);
        if (n==null) {
            throw new DicomException("Error ocurred building ImageProducer "+i);
        }
        ImageProducer producer;
        // Above 8 bits GrayColorModel needs max; when unknown it comes from the converted ints for
        // signed data, otherwise from the raw bytes of element 1184, spanning every frame.
        if ((photometricInterpretation.trim()).equals("MONOCHROME1")) {
            if (bitsAllocated==8) {
                GrayColorModel colorModel=new GrayColorModel(8);
                producer=new MemoryImageSource(width, height, colorModel, (byte[])n, 0, width);
            } else {
                // The computed max is kept in the field, so later frames reuse it.
                if (max==0) {
                    max=(pixelRepresentation==1) ? calcMax((int[])n) : calcMax((byte[])dcm.get(1184));
                }
                GrayColorModel colorModel=new GrayColorModel(bitsAllocated, max);
                producer=new MemoryImageSource(width, height, colorModel, (int[])n, 0, width);
            }
            return producer;
        } else {
            if ((photometricInterpretation.trim()).equals("MONOCHROME2")) {
                // An identity ramp maps index j to gray level j, with -1 meaning no transparent
                // entry.
                if (bitsAllocated==8) {
                    byte[] r=new byte[256];
                    byte[] g=new byte[256];
                    byte[] b=new byte[256];
                    for (int j=0; j<256; j++) {
                        r[j]=g[j]=b[j]=(byte)j;
                    }
                    IndexColorModel colorModel=new IndexColorModel(8, 256, r, g, b, -1);
                    producer=new MemoryImageSource(width, height, colorModel, (byte[])n, 0, width);
                } else {
                    if (max==0) {
                        max=(pixelRepresentation==1) ? calcMax((int[])n) : calcMax((byte[])dcm.get(1184));
                    }
                    GrayColorModel colorModel=new GrayColorModel(bitsAllocated, max);
                    producer=new MemoryImageSource(width, height, colorModel, (int[])n, 0, width);
                }
                return producer;
            } else {
                // Three element/descriptor pairs give the red, green and blue tables, and the
                // pixel bytes index straight into them.
                if ((photometricInterpretation.trim()).equals("PALETTE COLOR")) {
                    byte[] r=getPalette(498, 494);
                    byte[] g=getPalette(499, 495);
                    byte[] b=getPalette(500, 496);
                    IndexColorModel colorModel=new IndexColorModel(8, 256, r, g, b);
                    producer=new MemoryImageSource(width, height, colorModel, (byte[])n, 0, width);
                    return producer;
                } else {
                    // The ints are already 0xRRGGBB, matching these masks; any other
                    // interpretation returns null rather than throwing.
                    if (photometricInterpretation.equals("RGB")) {
                        DirectColorModel colorModel=new DirectColorModel(24, 0xff0000, 0xff00, 0xff);
                        producer=new MemoryImageSource(width, height, colorModel, (int[])n, 0, width);
                        return producer;
                    } else 
                        return null;
                }
            }
        }
    }


    /**
     * Returns an ImageProducer for every frame.
     */
    public Vector getImageProducers() throws DicomException {
        // Builds every frame eagerly; a DicomException from any frame aborts the whole call.
        Vector v=new Vector(frames);
        for (int i=0; i<frames; i++) {
            v.addElement(getImageProducer(i));
        }
        return v;
    }


    /**
     * Holds this monitor while production runs, so a producer thread finishing later blocks at its
     * notify until wait() releases it and the signal is not lost; a producer that completes inside
     * startProduction has already set done, so no wait happens.
     */
    public synchronized void setImageProducer(ImageProducer producer) {
        PixelConsumer pixelConsumer=new PixelConsumer(this);
        producer.startProduction(pixelConsumer);
        if (!pixelConsumer.done) {
            try {
                wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Detaches the consumer so the producer stops delivering to it.
        producer.removeConsumer(pixelConsumer);
    }


    /**
     * Number of frames, 1 when the count was absent.
     */
    public int size() {
        return frames;
    }


    public DicomImage getSource() {
        return dcm;
    }


    boolean isDecoded() {
        return decode;
    }
}
