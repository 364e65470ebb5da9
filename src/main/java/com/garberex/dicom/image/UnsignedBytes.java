/*
 * Widens a byte to its unsigned value 0 to 255, e.g. (byte)0xF0 gives 240, not -16.
 */
package com.garberex.dicom.image;

class UnsignedBytes 
{

    static int toUnsigned(byte b) {
        return b&0xff;
    }
}
