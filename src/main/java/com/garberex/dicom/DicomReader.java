package com.garberex.dicom;

import com.garberex.log.JdtLogger;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Vector;

/**
 * Parses DICOM streams into DicomObject instances and notifies TagReadListener objects registered
 * per tag as elements are read. Each reader keeps its own listener table.
 */
public class DicomReader {

   /**
    * The log
    * 
    */
   protected JdtLogger         log          = Jdt.getJdtLoggerFactory().
         getJdtLogger(DicomReader.class);

   private HashMap             tagReadListeners = new HashMap();

   public void addTagReadListener(TagReadListener l, int tag) {
      addTagReadListener(l, DDict.getGroup(tag), DDict.getElement(tag));
   }

   /**
    * Adds a listener that is notified when a tag is read from a stream by
    * this DicomReader.
    * @param l The listener to be notified
    * @param group The groupnumber of the tag
    * @param element The elementnumber of the tag
    */
   public synchronized void addTagReadListener(TagReadListener l, int group,
         int element) {
      // Key is group * 65535 + element; add, remove and fire must use the same formula. Example:
      // group 0x0002, element 0x0010 gives 131070 + 16 = 131086. A listener added twice is
      // notified twice.
      Integer hashcode = new Integer((group * 65535) + element);
      Vector v = (Vector) tagReadListeners.get(hashcode);
      if (v == null) {
         v = new Vector();
         tagReadListeners.put(hashcode, v);
      }
      v.add(l);
   }

   public synchronized void removeTagReadListener(TagReadListener l, int tag) {
      removeTagReadListener(l, DDict.getGroup(tag), DDict.getElement(tag));
   }

   public synchronized void removeTagReadListener(TagReadListener l, int group,
         int element) {
      Integer hashcode = new Integer((group * 65535) + element);
      Vector v = (Vector) tagReadListeners.get(hashcode);
      if (v == null)
         return;
      // Vector.remove drops only the first occurrence, so a listener added twice must be removed
      // twice; an emptied list stays in the map.
      v.remove(l);
   }

   /**
    * Reads a DicomObject from the given InputStream. Equivalent to
    * read(in, true).
    * 
    * @param in The input stream
    * @return the resulting DicomObject
    * @throws IOException If an I/O error occurs.
    * @throws DicomException Occurs when data conversion goes wrong.
    */
   public DicomObject read(InputStream in) throws IOException, DicomException {
      return read(in, true);
   }

   public DicomObject read(InputStream in, int transferSyntax, boolean deflate)
         throws IOException, DicomException {
      DicomObject dicomObject = new DicomObject();
      readDICOMStream(dicomObject, new DicomValueReader(in), transferSyntax,
            deflate);
      return dicomObject;
   }

   /**
    * Reads a DicomObject from the given InputStream. If the stream starts
    * with a DICOM File Meta Header, it is read into the File Meta Information
    * of the resulting DicomObject.
    * 
    * @param in The input stream
    * @param decompressing Flag passed on to the element reader
    * @return the resulting DicomObject
    * @throws IOException If an I/O error occurs.
    * @throws DicomException Occurs when data conversion goes wrong.
    */
   public DicomObject read(InputStream in, boolean decompressing)
         throws IOException, DicomException {
      DicomObject dicomObject = new DicomObject();
      read(dicomObject, in, decompressing);
      return dicomObject;
   }

   /**
    * fire afterHeader() and return the elementFile object.
    */
   TagReadEvent fireAfterReadHeader(DicomObject object, int group,
         int element, int length, int vrCode, InputStream is) {
      Integer hashcode = new Integer((group * 65535) + element);
      TagReadEvent elementFile = null;
      Vector listeners = (Vector) tagReadListeners.get(hashcode);
      // No event object is built when nobody listens, so the caller gets null in that case.
      if (listeners != null && listeners.size() != 0) {
         elementFile = new TagReadEvent(object, group, element, length,
               vrCode, is);
         for (int i = 0; i < listeners.size(); ++i)
            ((TagReadListener) listeners.get(i)).afterHeader(elementFile);
      }
      return elementFile;
   }

   void read(DicomObject d_dso, InputStream in, boolean decompressing)
         throws IOException, DicomException {
      // streams without a DICOM Header are read as plain data sets

      InputStream bin;
      DicomValueReader dicomReader = null;
      boolean dicomHeader = false;

      // A stream that supports mark is used as is, so the reset below rewinds the caller's own
      // stream; any other stream is buffered to gain mark support.
      if (in.markSupported()) {
         bin = in;
      } else {
         bin = new BufferedInputStream(in);
      }

      // try to find 'DICM' signature
      bin.mark(256); // mark stream (AT MOST 256 bytes can be read)

      // /////////////////////////////////////////////////////
      // check if it is an DICM-header...
      // /////////////////////////////////////////////////////
      try {
         // The probe reads 132 bytes, inside the 256-byte mark limit, so reset still works. Any
         // failure during the probe means the stream is read as a plain data set.
         dicomHeader = checkIfDicomFile(bin);
      } catch (Exception problem) { // no readable header...
         dicomHeader = false;
      }

      // Rewind so the header reader sees the 128-byte preamble and the signature again.
      bin.reset();
      dicomReader = new DicomValueReader(bin);
      // /////////////////////////////////////////////////////
      // /////////////////////////////////////////////////////

      if (dicomHeader) {
         long headerSize = readHeader(d_dso, dicomReader);
         // -1 means a meta element asked reading to stop; the data set is then not read at all.
         if (headerSize == -1)
            return;
         // The 8193 passed here is only a default: readDICOMStream replaces it with the syntax
         // from the file meta info when there is one.
         readDICOMStream(d_dso, dicomReader, 8193,
               decompressing);
      } else
         readDICOMStream(d_dso, dicomReader, 8193,
               decompressing);

   }

   /**
    * Checks if an InputStream contains a DICOM file with the DICOM Signature
    * between pos 128-131.
    * 
    * @param in The InputStream
    * @return true if the DICOM Signature was present, false otherwise
    * @throws DicomException If an error occurs.
    */
   boolean checkIfDicomFile(InputStream in) throws IOException, DicomException {
      // check if file contains 'DICM' signature
      DataInputStream inm; // DICOM META header stream...
      byte[] dicm = new byte[128];
      byte[] d;
      String signature;

      inm = new DataInputStream(in);

      // signature begins at pos 128
      try {
         inm.readFully(dicm);
         d = new byte[4];
         inm.readFully(d);
      } catch (EOFException e) {
         log
               .warn("EOFException before reading 132 bytes: not a DICOM file");
         return false;
      }
      // new String uses the platform charset; the four signature bytes are compared as text.
      signature = new String(d);
      if (signature.equals("DICM")) {
         return true;
      } else {
         return false;
      }
   }

   void readDICOMStream(DicomObject d_dso, DicomValueReader dicomfp,
         int transferSyntax, boolean deflate) throws IOException, DicomException {
      log.debug("DicomObject.readDICOMStream.");
      UIDEntry temp;

      DicomObject filemetainfo = d_dso.getFileMetaInformation();

      // When file meta info exists, its transfer syntax overrides the argument; an unknown UID
      // falls back to 8192.
      if (filemetainfo != null) {
         try {
            temp = UID.getUIDEntry(filemetainfo
                  .getS(31)
                  .trim());
            transferSyntax = temp.getConstant();
         } catch (UnknownUIDException uu) {
            transferSyntax = 8192;
         }
      }

      dicomfp.setByteOrder(transferSyntax);
      readTags(d_dso, dicomfp, deflate);
      // Type fixing runs only for these two syntaxes and only after all tags are read, because it
      // looks up elements already stored in d_dso.
      if (transferSyntax == 8193
            || transferSyntax == 8227) {
         adjustTypes(d_dso);
      }
   }

   long readHeader(DicomObject dso, DicomValueReader in_fp)
         throws IOException, DicomException {
      log.debug("DicomObject.readHeader.");
      byte[] dicm = new byte[128];
      byte[] d;

      in_fp.setByteOrder(8194);
      in_fp.readFully(dicm);
      d = new byte[4];

      in_fp.readFully(d); // read the magic 'dicm'
      if (!(d[0] == 'D' && d[1] == 'I' && d[2] == 'C' && d[3] == 'M'))
         throw new DicomException("Not a valid Dicom-file");
      // now for the File Meta Information part, which is always
      // Explicit VR Little Endian
      DicomObject filemetainfo = new DicomObject();
      dso.setFileMetaInformation(filemetainfo);
      DicomElement x;
      // Until (0002,0010) has been read, the data set is assumed to use 8192.
      int tranferC = 8192;
      do { // get the filemeta information until done
         // Only the first byte of the next tag is examined: 0x02 means another meta element,
         // anything else ends the meta info. The byte is pushed back so the element reader starts
         // at the tag.
         int next = in_fp.read();
         in_fp.unread(next);
         if (next != 0x0002) // end of FileMetaInformation
         {
            in_fp.setByteOrder(tranferC);
            // The data set transfer syntax is set on the reader before returning so reading
            // continues with it.
            return in_fp.getOffset(); // stop reading right at beginning of
            // data...
         }
         x = new DicomElement();
         if (!this.handleVR(filemetainfo, x, x.readElement(filemetainfo, this,
               in_fp, true)))
            return -1;
         // determine transfer-syntax...
         if (x.getGroup() == 0x0002 && x.getElement() == 0x0010) {
            UIDEntry temp;
            try {
               temp = UID.getUIDEntry(filemetainfo.getS(
                     31).
                     trim());
               tranferC = temp.getConstant();
            } catch (UnknownUIDException uu) {
               tranferC = 8192;
            }
         }
      } while (true);
   }

   void readTags(DicomObject dso, DicomValueReader in_fp, boolean deflate)
         throws IOException, DicomException {
      DicomElement x;
      do
         try { // if EOFException...stop parsing without any error!!!
            x = new DicomElement();
            if (!this.handleVR(dso, x, x.readElement(dso, this, in_fp, deflate)))
               return;
         } catch (EOFException e) {
            return;
         }
      while (true);
   }

   // returns whether reading should continue after this element
   private boolean handleVR(DicomObject d, DicomElement x, int ex) {
      switch (ex) {

         case 1: // store the element
            d.push(x);
            return true;
         case 2: // skip the element
            return true;
         case 3: // store the element and stop
            d.push(x);
            return false;
         case 4: // stop
            return false;
         // Any other result code also stops reading.
         default:
            return false;

      }

   }

   private boolean adjustTypes(DicomObject dso) { // implicit VR streams
      // don't contain the type code, so ambiguous OW/OB types are resolved
      // here
      adjustToOW(dso, 0x04A0);
      adjustToOW(dso, 0x05E1);
      adjustToOW(dso, 0x01F2);
      adjustToOW(dso, 0x01F3);
      adjustToOW(dso, 0x01F4);
      adjustToOW(dso, 0x01F5);
      adjustToOW(dso, 0x01F6);
      boolean changed = adjustToOW(dso, 0x01F7);
      DicomElement x;
      // Covers groups 0x6000 to 0x603F and 0x5000 to 0x503F. Element 0x3000 becomes 24 in the
      // 0x6000 groups and 8 in the 0x5000 groups.
      for (int i = 0; i < 0x40; i++) {
         adjustType(dso, 0x6000 + i, 0x3000, 24);
         adjustType(dso, 0x5000 + i, 0x3000, 8); // repeating curve groups
         x = dso.getVR(0x5000 + i, 0x2002);
         // Element 0x200C becomes 24 when element 0x2002 of the same group holds 0, and 8
         // otherwise, including when 0x2002 is absent or empty. The value is cast to Integer, so a
         // value of another type there throws ClassCastException.
         if (x != null && x.getValue() != null
               && ((Integer) x.getValue()).intValue() == 0)
            changed = adjustType(dso, 0x5000 + i, 0x200C,
                  24);
         else
            changed = adjustType(dso, 0x5000 + i, 0x200C,
                  8);
      }
      // The result reflects only the last adjustType call.
      return changed;
   }

   private boolean adjustToOW(DicomObject dso, int tag) { // adjust to OW in
      // dso
      return adjustType(dso, DDict.getGroup(tag), DDict.getElement(tag),
            24);
   }

   // changes an element of type tOW_OB in dso to the given type
   private boolean adjustType(DicomObject dso, int g, int e, int to) {
      DicomElement x;
      x = dso.getVR(g, e);
      // Only elements still typed 22 (OB or OW) change; elements that already have a resolved type
      // keep it.
      if (x != null && x.vrCode == 22) {
         x.vrCode = to;
         return true;
      }
      return false;
   }
}
