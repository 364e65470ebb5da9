/*
 * Receives pixels from an ImageProducer for ImageIO.setImageProducer and stores them in that
 * ImageIO's DicomImage once the image is complete. setDimensions, setColorModel and setPixels fill
 * the fields, and setPixels records whether bytes or ints arrived. imageComplete then writes gray
 * data as gray, images with at most 256 distinct colors with a palette, and anything else as raw
 * ints. It then sets done and notifies on the ImageIO object waiting in setImageProducer.
 */
package com.garberex.dicom.image;

import com.garberex.dicom.DicomException;

import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.IndexColorModel;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Collects the pixels delivered by an ImageProducer and writes them into the DicomImage.
 */
class PixelConsumer implements ImageConsumer {
    ImageIO imageIO;
    DicomImage image;
    byte[] pixelBytes;
    int[]  pixelInts;
    int width;
    int height;
    ColorModel colorModel;
    boolean byteMode;
    
    /**
     * Set by imageComplete after writing; setImageProducer reads it to decide whether to wait.
     */
    public boolean done;
    
    public PixelConsumer(ImageIO imageIO) {
        this.imageIO=imageIO;
        this.image=imageIO.dcm;
        done=false;
    }

    /**
     * Byte pixels count as gray when every palette entry has equal red, green and blue; int pixels
     * when the model is a GrayColorModel or, with a DirectColorModel, when every pixel's channels
     * are equal. Other combinations are reported and treated as color.
     */
    boolean isGrayscale() {
        if (byteMode) {
            if (colorModel instanceof IndexColorModel) {
                IndexColorModel cm=(IndexColorModel)colorModel;
                for (int i=0; i<cm.getMapSize(); i++) {
                    int r=cm.getRed(i);
                    int g=cm.getGreen(i);
                    int b=cm.getBlue(i);
                    if (r==g && g==b)
                        continue;
                    else
                        return false;
                }
                return true;
            } else {
                System.out.println("??? bytes + not indexcolor");
                return false;
            }
        } else {
            if (colorModel instanceof GrayColorModel) {
                return true;
            } else {
                if (colorModel instanceof DirectColorModel) {
                    for (int i=0; i<width*height; i++) {
                        if (colorModel.getRed(pixelInts[i])==colorModel.getGreen(pixelInts[i])
                            && colorModel.getGreen(pixelInts[i])==colorModel.getBlue(pixelInts[i])) {
                            continue;
                        } else {
                            return false;
                        }
                    }
                    return true;
                } else {
                    System.out.println("??? ints + not directcolor");
                    return false;
                }
            }
        }
    }
    
    
    /**
     * For byte pixels returns the model's palette as 0xRRGGBB in index order. For int pixels
     * collects distinct raw values in first-seen order and returns null once a 257th appears; each
     * contains call scans the vector, so cost grows with pixels times colors.
     */
    Vector buildPalette() {
        Vector v=new Vector(256);
        if (byteMode) {
            IndexColorModel cm=(IndexColorModel)colorModel;
            for (int i=0; i<cm.getMapSize(); i++) {
                int color=(cm.getRed(i)<<16)+(cm.getGreen(i)<<8)+(cm.getBlue(i));
                v.addElement(new Integer(color));
            }
            return v;  //return true palette
        }
        for (int i=0; i<width*height; i++) {
            int color=pixelInts[i];
            if (!v.contains(new Integer(color))) {
                v.addElement(new Integer(color));
                if (v.size()>256)
                    return null;
            }
        }
        return v;
    }


    /**
     * Checks only red against the index, which suffices because writeToDicom runs only after
     * isGrayscale found red, green and blue equal.
     */
    boolean isIdentityPalette() {
        IndexColorModel cm=(IndexColorModel)colorModel;
        for (int i=0; i<cm.getMapSize(); i++) {
            if (cm.getRed(i)==i)
                continue;
            else
                return false;
        }
        return true;
    }
    
    
    void writeToDicom() {
        if (colorModel instanceof IndexColorModel) {
            // With an identity palette the indices already are gray levels and are written
            // unchanged; otherwise each index is replaced by its palette red value.
            if (isIdentityPalette()) {
                try {
                    image.imagePixelData(height, width, 8, 8, 7, pixelBytes);
                } catch (DicomException e) {
                    e.printStackTrace();
                }
            } else {
                byte[] b=new byte[width*height];
                for (int i=0; i<width*height; i++) {
                    b[i]=(byte)colorModel.getRed(pixelBytes[i]);
                }
                try {
                    image.imagePixelData(height, width, 8, 8, 7, b);
                } catch (DicomException e) {
                    e.printStackTrace();
                }
            }
        } else if (colorModel instanceof GrayColorModel) {
            // Each int is split little-endian into pixelSize/8 bytes, e.g. at 16 bits 0x1234
            // becomes 0x34, 0x12; the depth arguments follow the model's pixel size.
            int bitsPerPixel=colorModel.getPixelSize();
            int nbytes=bitsPerPixel/8;
            byte[] b=new byte[width*height*nbytes];
            for (int i=0; i<width*height; i++) {
                for (int n=0; n<nbytes; n++) {
                    b[nbytes*i+n]=(byte)((pixelInts[i]&(0xff<<(n*8)))>>(n*8));
                }
            }
            try {
                image.imagePixelData(height, width, bitsPerPixel, bitsPerPixel, bitsPerPixel-1, b);
            } catch (DicomException e) {
                e.printStackTrace();
            }
        } else if (colorModel instanceof DirectColorModel) {
            // Only the low 8 bits of each gray int are kept.
            byte[] b=new byte[width*height];
            for (int i=0; i<width*height; i++) {
                b[i]=(byte)(pixelInts[i]&0xff);
            }
            try {
                image.imagePixelData(height, width, 8, 8, 7, b);
            } catch (DicomException e) {
                e.printStackTrace();
            }
        } else {
            System.out.println("cm: "+colorModel);
        }
    }
    
    
    /**
     * Splits each 0xRRGGBB entry into 256-byte red, green and blue tables, unused slots staying 0.
     * Byte pixels already index this palette; int pixels are mapped to their position in v through
     * a Hashtable, which replaces pixelBytes.
     */
    void writeWithPalette(Vector v) {
        int size=v.size();
        byte[] r=new byte[256];
        byte[] g=new byte[256];
        byte[] b=new byte[256];
        for (int i=0; i<size; i++) {
            r[i]=(byte)((((Integer)v.elementAt(i)).intValue()&0xff0000)>>16);
            g[i]=(byte)((((Integer)v.elementAt(i)).intValue()&0xff00)>>8);
            b[i]=(byte)(((Integer)v.elementAt(i)).intValue()&0xff);
        }
        if (colorModel instanceof IndexColorModel) {
            try {
                image.imagePixelData(height, width, pixelBytes, r, g, b);
            } catch (DicomException e) {
                e.printStackTrace();
            }
        } else if (colorModel instanceof DirectColorModel) {
            Hashtable h=new Hashtable(size);
            for (int i=0; i<size; i++) {
                h.put(v.elementAt(i), new Integer(i));
            }
            pixelBytes=new byte[width*height];
            for (int i=0; i<width*height; i++) {
                pixelBytes[i]=(byte)((Integer)h.get(new Integer(pixelInts[i]))).intValue();
            }
            try {
                image.imagePixelData(height, width, pixelBytes, r, g, b);
            } catch (DicomException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Fallback for color images with more than 256 distinct values; the ints go to imagePixelData
     * unchanged.
     */
    void writeRawInts() {
        try {
            image.imagePixelData(height, width, 0, pixelInts);
        } catch (DicomException e) {
            e.printStackTrace();
        }
        return;
    }
    
    
    public void imageComplete(int status) {
        // Only STATICIMAGEDONE triggers a write; any other status leaves done false and sends no
        // notification.
        if (status==ImageConsumer.STATICIMAGEDONE) {
            if (isGrayscale()) {
                writeToDicom();
                done=true;
                // notify needs the ImageIO monitor; it wakes the wait in setImageProducer, or does
                // nothing if production ran on the calling thread.
                synchronized(imageIO) {
                    imageIO.notify();
                }
                return;
            } else {
                Vector v=buildPalette();
                if (v!=null) {
                    writeWithPalette(v);
                    done=true;
                    synchronized(imageIO) {
                        imageIO.notify();
                    }
                    return;
                } else
                    writeRawInts();
                done=true;
                synchronized(imageIO) {
                    imageIO.notify();
                }
                return;
            }
        }
    }
    
    
    public void setColorModel(ColorModel colorModel) {
        this.colorModel=colorModel;
    }
    
    
    public void setDimensions(int width, int height) {
        this.width=width;
        this.height=height;
    }
    
    
    public void setHints(int hints) {
    }
    
    
    /**
     * A whole-image call keeps the producer's array itself; partial rectangles are copied row by
     * row into a width×height buffer, source row i starting at offset+(i-y)*scansize and landing
     * at i*width+x. byteMode records the type of the latest delivery.
     */
    public void setPixels(int x, int y, int w, int h, ColorModel colorModel, byte[] pixels, int offset, int scansize) {
        if (x==0 && y==0 && w==this.width && h==this.height) {  //whole image at once
            pixelBytes=pixels;     
        } else {                  //not very optimized
            if (pixelBytes==null)
                pixelBytes=new byte[width*height];
            for (int i=y; i<y+h; i++) {
                System.arraycopy(pixels, offset+(i-y)*scansize, pixelBytes, ((x)+i*width), w);
            }
        }
        byteMode=true;
    }
    
    
    /**
     * Same as the byte variant, filling pixelInts and clearing byteMode.
     */
    public void setPixels(int x, int y, int w, int h, ColorModel colorModel, int[] pixels, int offset, int scansize) {
        if (x==0 && y==0 && w==this.width && h==this.height) {  //whole image at once
            pixelInts=pixels;
        } else {                  //not very optimized
            if (pixelInts==null)
                pixelInts=new int[width*height];
            for (int i=y; i<y+h; i++) {
                System.arraycopy(pixels, offset+(i-y)*scansize, pixelInts, ((x)+i*width), w);
            }
        }
        byteMode=false;
    }
    
    
    public void setProperties(Hashtable props) {
    }
}
