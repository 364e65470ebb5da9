package com.garberex.dicom;

/**
 * The UID dictionary, as used for well-known SOP instances.
 */
public class SOPInstance extends UID {

   protected SOPInstance() {
   }
}
