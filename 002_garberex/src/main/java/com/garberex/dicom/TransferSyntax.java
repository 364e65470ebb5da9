package com.garberex.dicom;

/**
 * The UID dictionary, as used for transfer syntaxes.
 */
public class TransferSyntax extends UID {

   protected TransferSyntax() {
   }
}
