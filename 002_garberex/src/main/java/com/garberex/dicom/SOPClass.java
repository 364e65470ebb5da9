package com.garberex.dicom;

/**
 * The UID dictionary, as used for SOP classes.
 */
public class SOPClass extends UID {

   protected SOPClass() {
   }
}
