/*
 * Turns P-DATA-TF pdus into one Dimse: readDimse positions on the first PDV, parses the command
 * from a stream over command PDVs, and, if the command announces data, hands back a second stream
 * over the following data PDVs. The streams and readDimse share the reader's position fields, and
 * nextPdv pulls further pdus from the PduReader when a pdu runs out of PDVs. A data stream
 * therefore reads correctly only until the next readDimse call resets that state.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.DicomException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

/**
 * Reads a dimse message (command and optional dataset) from the PDV's
 * of incoming P-DATA-TF pdus.
 */
class DimseReader {

   private PduReader association;

   /**
    * Stays -1 until the first PDV of a message fixes the context id; each later PDV of that
    * message must match it.
    */
   private int presentationContextId = -1;

   private Iterator pdvIterator;

   private byte[] pdvData;

   private int pdvOffset;

   private int pdvRemaining;

   private PDataTFPdu.PDV currentPdv;

   public DimseReader(PduReader association) {
      super();
      this.association = association;
   }

   public ULServiceMessage readDimse(PDataTFPdu pdu) throws IOException,
         PduException, DicomException {
      // Reset so that each message takes its context id from its own first PDV.
      presentationContextId = -1;
      if (pdu.encodedLength() == 6) {
         this.readNonDataPdu();
      } else {
         this.startPdvs(pdu);
      }
      // The first PDV must be a command PDV; nextPdv returns false when it finds a data PDV here.
      if (!this.nextPdv(true)) {
         throw new PduException("PDV not of command type");
      }
      InputStream tmpIn = (InputStream) new PDataTFInputStream(true);
      Command command = new Command();
      command.read(tmpIn, 8193, true);
      // The command is fully parsed before the data stream is created, because both streams
      // advance the same PDV position.
      if (command.hasData()) {
         tmpIn = (InputStream) new PDataTFInputStream(false);
      } else {
         tmpIn = null;
      }

      return new Dimse(presentationContextId, command, tmpIn);
   }

   private void startPdvs(PDataTFPdu pdu) {
      this.pdvIterator = pdu.getPdvs().iterator();
      this.pdvData = this.association.getBuffer().getBuffer();
      this.pdvRemaining = 0;
      this.pdvOffset = 0;
      this.currentPdv = null;
   }

   private void readNonDataPdu() throws IOException, AbortException,
         PduException {
      //loop until a P-DATA-TF pdu arrives while the buffer does not hold pdu type 6
      for (;;) {
         // A type 4 pdu is handled as P-DATA-TF and a type 7 as an abort; any other type ends the
         // read with PduException.
         PduMessage pdu = this.association.read();
         if (pdu.getType() == 4) {
            if (this.association.getBuffer().getPduType() != 6) {
               this.startPdvs((PDataTFPdu) pdu);
               return;
            }
         } else if (pdu.getType() == 7) {
            throw new AbortException("Association aborted: " + pdu,
                  (Abort) pdu);
         } else {
            throw new PduException("Unexpected pdu received: " + pdu);
         }
      }
   }

   private boolean nextPdv(boolean isCommand) throws IOException,
         PduException {
      // If the current PDV is of the wanted type and marked last, the stream of that type has
      // ended, and false is returned without advancing.
      if (this.currentPdv == null 
    		  || this.currentPdv.isCommand != isCommand
            || !this.currentPdv.isLast) {
         if (!this.pdvIterator.hasNext()) {
            this.readNonDataPdu();
            // The pdu has run out of PDVs, so the next P-DATA-TF pdu is read, which resets the
            // iterator, and the search starts again.
            return nextPdv(isCommand);
         } 
         this.currentPdv = (PDataTFPdu.PDV) this.pdvIterator.next();
		 // Fragment bytes start 6 past the PDV offset, and its length counts 2 header bytes; e.g.
		 // offset 100 and length 10 give 8 bytes at 106 to 113.
		 this.pdvOffset = currentPdv.offset + 6;
         this.pdvRemaining = currentPdv.length - 2;
         // The mismatching PDV stays current with its offsets set, and false ends the caller's
         // stream.
         if (this.currentPdv.isCommand != isCommand) {
            return false;
         } else if (presentationContextId == -1) {
            this.presentationContextId = currentPdv.contextId;
         } else if (this.presentationContextId != this.currentPdv.contextId) {
            throw new PduException(
                  "presentation context id inconsistent: "
                        + this.currentPdv.contextId + " (read), "
                        + this.presentationContextId + " (previous)");
         }

      } else {
         return false;
      }
      return true;
   }

   /**
    * An InputStream that retrieves the data of the PDV's
    * that are wrapped in the dimse message object
    */
   private class PDataTFInputStream extends InputStream {

      private byte[] singleByte = new byte[1];
      private boolean isCommand;
      
      PDataTFInputStream(boolean isCommand) {
         this.isCommand = isCommand;
      }
      
      
      @Override
      public int read() throws IOException {
         if (this.read(singleByte, 0, 1) == -1) {
            return -1;
         }
         return singleByte[0] & 0xff;
      }

      @Override
      public int read(byte[] b, int off, int len) throws IOException,
            PduException {
         if (b == null) {
            throw new NullPointerException();
         } else if ((off < 0) || (len < 0) || (off + len > b.length)) {
            throw new IndexOutOfBoundsException();
         } else if (len == 0) {
            return 0;
         }

         //fill the remainder of the current PDV
         int frag = Math.min(pdvRemaining, len);
         if (frag > 0) {
            System.arraycopy(pdvData, pdvOffset, b,	off, frag);
            pdvOffset += frag;
            pdvRemaining -= frag;
            return frag;
         }
         //else, read a new PDV
         while (pdvRemaining == 0) {
            if (!nextPdv(isCommand)) {
               //no more PDV's of this type: end of stream
               return -1;
            }
         }
         //it could be that the new PDV has length 0
         frag = Math.min(pdvRemaining, len);
         if (frag > 0) {
            System.arraycopy(pdvData, pdvOffset, b, off, frag);
            pdvOffset += frag;
            pdvRemaining -= frag;
            return frag;
         } else {
            //this is an internal exception, shouldn't happen.
            throw new IOException(
                  "Internal exception when reading from PDV");
         }
      }

   }

}
