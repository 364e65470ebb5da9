package com.garberex.dicom;

/**
 * Thrown when a value lies outside what DICOM allows, such as an unknown UID constant or a PDU
 * field that does not hold the expected code.
 */
public class IllegalValueException extends Exception {

   /**
    * Carries only a message, without tag or cause.
    */
   public IllegalValueException(String message) {
      super(message);
   }
}
