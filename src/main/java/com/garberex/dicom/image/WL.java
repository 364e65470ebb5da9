/*
 * Mutable window and level pair, defaulting to window 255 and level 0.
 */
package com.garberex.dicom.image;

public class WL 
{

    public WL() {
    }


    public WL(int w, int l) {
        this.window=w;
        this.level=l;
    }

    public int level=0;
    public int window=255;
}
