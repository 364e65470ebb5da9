/*
 * Pairs a command with its presentation context id and an optional dataset, held either as a
 * parsed DicomObject or as an unread stream. For the streamed case, getDataSet parses on its first
 * call with the transfer syntax given to setDatasetTransferSyntax, so that must be set first, and
 * caches the result.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class represents the combination  of an 
 * optional dataset prepended by a command
 */
public class Dimse implements ULServiceMessage {

   private int presentationContextId;
   private Command command;
   private InputStream in;
   private DicomObject dataset;
   
   Dimse(int pcId, Command cmd, InputStream in) {
      this.presentationContextId = pcId;
      this.command = cmd;
      this.in = in;
      this.ts = ts;
   }
   
   public Dimse(int pcId, Command cmd, DicomObject ddo) {
      this.presentationContextId = pcId;
      this.command = cmd;
      this.dataset = ddo;
   }
   
   @Override
   public int getMessageType() {
      return 1004;
   }
   
   
   public int getPresentationContextId() {
      return presentationContextId;
   }
   
   public Command getCommand() {
      return command;
   }

   /**
    * After the first streamed call, the stream is closed and set to null, so getDataSetInputStream
    * returns null from then on; with neither a dataset nor a stream this returns null.
    */
   public DicomObject getDataSet()
         throws IOException, DicomException {
      // return internal object if it is already streamed into
      if (dataset != null) {
         return dataset;
      } else if (in != null) {
         dataset = new DicomObject();
         dataset.read(in, ts, true);
         in.close();
         in = null;
         return dataset;
      } else {
         return null;
      }
   }

   public InputStream getDataSetInputStream() {
      return in;
   }

    void setDatasetTransferSyntax( int ts ){
   	 this.ts = ts; 
    }
    
    private int ts; 
}
