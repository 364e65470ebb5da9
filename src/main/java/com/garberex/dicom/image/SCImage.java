/*
 * DicomImage subclass whose scEquipmentData replaces element 83 with the given string, printing
 * any DicomException to standard error.
 */
package com.garberex.dicom.image;

import com.garberex.dicom.DicomException;

public class SCImage extends DicomImage 
{

    public void scImageData() {
    }


    public void scEquipmentData(String dataset) {
        try {
            deleteItem(83);
            set(83, dataset);
        } catch (DicomException e) {
            System.err.println(e);
        }
    }
}
