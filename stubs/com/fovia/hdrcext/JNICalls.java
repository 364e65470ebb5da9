/*
 * Plain stand-in for the vendor volume renderer client (com.fovia), which has no public package.
 * It lets the program's code run: the data structures hold their values, and no rendering server
 * can be reached, so every call that needs one fails with an IOException.
 */
package com.fovia.hdrcext;

import com.fovia.hdrcsrv.HDRCCLIENT_CONFIGURATION_INFO;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * The calls into the native client library.
 */
public class JNICalls {

    /**
     * The stand-in has no native stream plugins to configure.
     */
    public static void configureClient(HDRCCLIENT_CONFIGURATION_INFO configuration) {
    }

    /**
     * Decodes JPEG data into 8 bit samples, as many as fit into the output.
     */
    public static void decompressJPEG8(byte[] output, int outputLength, byte[] jpeg, int jpegLength) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg, 0, jpegLength));
            if (image == null) {
                return;
            }
            BufferedImage gray = image;
            if (image.getType() != BufferedImage.TYPE_BYTE_GRAY && image.getType() != BufferedImage.TYPE_3BYTE_BGR) {
                gray = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
                gray.getGraphics().drawImage(image, 0, 0, null);
            }
            byte[] samples = ((DataBufferByte) gray.getRaster().getDataBuffer()).getData();
            System.arraycopy(samples, 0, output, 0, Math.min(outputLength, samples.length));
        } catch (IOException e) {
            // Undecodable data leaves the output as it was.
        }
    }
}
