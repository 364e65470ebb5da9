package com.garberex.dicom;

import com.garberex.log.JdtLogger;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * Writes a DicomObject, optionally preceded by the DICOM file header, through a ValueWriter set up
 * with transfer syntax and VR mode.
 */
public class DicomWriter {
   /**
    * The log
    * 
    */
   protected JdtLogger log = Jdt.getJdtLoggerFactory().getJdtLogger(DicomWriter.class);

   /**
    * Writes a DicomObject to the given OutputStream in the Transfer Syntax of
    * its File Meta Information, or in the default Transfer Syntax if there is
    * none.
    * 
    * @param d_dso The DicomObject to write out. 
    * @param out The OutputStream to write to. 
    * @param fileMode the file mode, when true, the DICOM File header is
    *           written, and File Meta Information is created if missing.
    * @throws IOException If an I/O error occurs.
    * @throws DicomException If an error occurs.
    */
   public void write(DicomObject d_dso, OutputStream out, boolean fileMode)
         throws DicomException, IOException {
      int transferSyntax;

      DicomObject filemetainfo = d_dso.getFileMetaInformation();

      if (fileMode) { // if Filemode and Fileinformation is not available,
         // supply it first!
         if (filemetainfo == null)
            d_dso.changeDICOMFileMetaInformation(8193);
         // If meta info had to be created and could not be, the exception stops the write before
         // any byte is written.
         writeHeader(d_dso, out);
      }

      // Any failure reading the transfer syntax, including having no meta info, falls back to
      // 8193.
      try {
         transferSyntax = UID.getUIDEntry(filemetainfo
               .getS(31)).getConstant();
      } catch (Exception e) { // NullPointer + UnknownUID...
         transferSyntax = 8193;
      }
      ValueWriter dicomfp = new ValueWriter(out);

      dicomfp.setExplicitVR(Jdt.isWriteDefaultUndefLenSequences());
      dicomfp.setTransferSyntax(transferSyntax);
      log.debug("DicomObject.writeTags. transfer syntax: " + transferSyntax);

      // In this overload, group length elements follow the global default.
      writeTags(d_dso, dicomfp, Jdt.isWriteDefaultGroupLengths());
   }

   /**
    * Writes a DicomObject to the given OutputStream in the chosen Transfer
    * Syntax, with group lengths. If no DICOM File Meta Information is
    * available in file mode, it will supply its own with the chosen Transfer
    * Syntax.
    * 
    * @param d_dso The DicomObject to write out. 
    * @param out The OutputStream to write to. 
    * @param fileMode The filemode, when true, the DICOM File header is
    *           written, and File Meta Information is created if missing.
    * @param transferSyntax The chosen transfer syntax.
    * @param explicitVR Explicit VR setting of the writer.
    * @throws IOException If an I/O error occurs.
    * @throws DicomException If an error occurs.
    */
   public void write(DicomObject d_dso, OutputStream out, boolean fileMode,
         int transferSyntax, boolean explicitVR) throws DicomException,
         IOException {
      // This overload always writes group lengths.
      write(d_dso, out, fileMode, transferSyntax, explicitVR, true);
   }

   /**
    * Writes a DicomObject to the given OutputStream in the chosen Transfer
    * Syntax. If no DICOM File Meta Information is available in file mode, it
    * will supply its own with the chosen Transfer Syntax.
    * 
    * @param d_dso The DicomObject to write out. 
    * @param out The OutputStream to write to. 
    * @param fileMode The filemode, when true, the DICOM File header is
    *           written, and File Meta Information is created if missing.
    * @param transferSyntax The chosen transfer syntax.
    * @param explicitVR Explicit VR setting of the writer.
    * @param writeUndefinedLengthSQ whether group length elements are written
    * @throws IOException If an I/O error occurs.
    * @throws DicomException If an error occurs.
    */
   public void write(DicomObject d_dso, OutputStream out, boolean fileMode,
         int transferSyntax, boolean explicitVR, boolean writeUndefinedLengthSQ)
         throws DicomException, IOException {

      DicomObject filemetainfo = d_dso.getFileMetaInformation();

      // Existing meta info is left as is, so its transfer syntax entry may differ from the
      // transferSyntax used for the data set below.
      if (fileMode) { // if Filemode and Fileinformation is not available,
         // supply it first!
         if (filemetainfo == null)
            d_dso.changeDICOMFileMetaInformation(transferSyntax);
         writeHeader(d_dso, out);
      }
      ValueWriter dicomfp = new ValueWriter(out);

      dicomfp.setExplicitVR(explicitVR);
      dicomfp.setTransferSyntax(transferSyntax);
      log.debug("DicomObject.writeTags. transfer syntax: " + transferSyntax);

      writeTags(d_dso, dicomfp, writeUndefinedLengthSQ);
   }

   /**
    * Writes a DICOM-file Header: 128 zero bytes + 'DICM' + the File Meta
    * Information.
    * 
    * @param dso The DicomObject to write out. 
    * @param dicomfp The OutputStream to write to.
    * @throws IOException If an I/O error occurs.
    * @throws DicomException If an error occurs.
    */
   void writeHeader(DicomObject dso, OutputStream dicomfp) throws IOException,
         DicomException {
      log.debug("DicomObject.writeHeader.");
      byte[] dicm = new byte[128];
      ValueWriter out = new ValueWriter(dicomfp);

      // The preamble and meta info always use 8194, independent of the data set's transfer syntax.
      out.setTransferSyntax(8194);
      for (int i = 0; i < 128; i++)
         dicm[i] = (byte) 0;
      out.write(dicm);
      out.write('D');
      out.write('I');
      out.write('C');
      out.write('M');
      // now for the File Meta Information part...
      writeTags(dso.getFileMetaInformation(), out, true); // with group length info...
   }

   // WRITE TAGS
   void writeTags(DicomObject dso, ValueWriter out, boolean withgrouplen)
         throws IOException, DicomException {
      DicomElement x;
      Enumeration e = dso.enumerateVRs(withgrouplen, out.getTransferSyntax(),
            out.getExplicitVR());
      for (; e.hasMoreElements();) {
         x = (DicomElement) e.nextElement();
         // Each element is written header first, then value, in the order enumerateVRs yields
         // them; the group length flag also goes to writeValue.
         x.writeHeader(out);
         x.writeValue(out, withgrouplen);
      }
   }
}
