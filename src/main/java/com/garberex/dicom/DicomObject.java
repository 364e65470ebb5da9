package com.garberex.dicom;

import com.garberex.log.JdtLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * A DicomObject extends a GroupList.
 * 
 */
public class DicomObject extends GroupList {
   /**
    * DicomObject containing the File Meta Information of this DicomObject
    * 
    */
   DicomObject        filemetainfo         = null;
   /**
    * The offset of this DicomObject in the stream it was read from.
    * 
    */
   long               offset               = 0;
   /**
    * The length (in bytes) of this DicomObject.
    * 
    */
   int                length               = 0;

   /**
    * Reference to the parent DicomObject (null if non-existent)
    * 
    */
   private DicomObject parent               = null;

   /**
    * The log
    * 
    */
   protected JdtLogger log                  = Jdt.getJdtLoggerFactory().
         getJdtLogger(DicomObject.class);

   static {
      // Runs once when the class is initialised, so the check happens before the first DicomObject
      // is constructed; an unchecked exception thrown here makes the class unusable.
      LicenseChecker checker = new LicenseChecker();
      checker.verifyLicense();
   }

   /**
    * Default constructor
    * 
    */
   public DicomObject() {
      // A top-level object has a null parent; items stored as sequence values get their parent set
      // by addValue.
      this(null);
   }

   /**
    * Constructor which can be used to set a parent DicomObject
    * 
    * @param parent Parent DicomObject, to which this object belongs.
    */
   DicomObject(DicomObject parent) {
      this.parent = parent;
   }

   /**
    * Returns the parent of this DicomObject (if it has one)
    * 
    * @return The parent DicomObject or null if non-existent.
    */
   public DicomObject getParent() {
      return parent;
   }

   /**
    * Sets the parent.
    * 
    * @param parent The parent to set
    */
   void setParent(DicomObject parent) {
      this.parent = parent;
   }

   // GET VALUE
   /**
    * return Object for (group,element) on position index in vector. Returns
    * null if no such Object
    * 
    * @param group element group
    * @param element element number
    * @param index index number
    * @return the value in the list or null if no such object
    */
   private Object getValue(int group, int element, int index) {
      DicomElement x = getVR(group, element);
      if (x != (DicomElement) null) {
         if (x.hasNoValue) {
            return null;
         } else {
            if (index >= x.val.size()) {
               return null;
            } else {
               return x.val.elementAt(index);
            }
         }
      }
      return null;
   }

   // ADD VALUE
   /**
    * add Object (converted by the ValueConverter depending on the
    * DICOM-type) to vector for (group,element) on position index in vector.
    * 
    * @param group element group
    * @param element element number
    * @param type type code
    * @param value value to add
    * @param index index to store the value
    * @throws DicomException If an error occurs.
    */
   private void addValue(int group, int element, int type, Object value,
         int index) throws DicomException {
      Object newobj = null;
      // newflag is false exactly when the element is created in this call; the last branch uses it
      // to choose between push and an in-place update.
      boolean newflag = true;
      DicomElement x = getVR(group, element);
      if (x == (DicomElement) null) {
         if (value != null) {
            log.debug("DicomObject.addValue <new>, index: " + index
                  + ", type: " + value.getClass().getName() + " "
                  + DumpUtils.tagDescriptionString(group, element));
         } else {
            log.debug("DicomObject.addValue <new>, index: " + index
                  + ", type: null" + " "
                  + DumpUtils.tagDescriptionString(group, element));
         }
         // A new element is pushed only after conversion succeeds, so a failed conversion leaves
         // no trace of the tag in this object.
         x = new DicomElement(group, element, type);
         newflag = false;
      } else {
         if (value != null) {
            log.debug("DicomObject.addValue <old>, index: " + index
                  + ", type: " + value.getClass().getName() + " "
                  + DumpUtils.tagDescriptionString(group, element));
         } else {
            log.debug("DicomObject.addValue <old>, index: " + index
                  + ", type: null" + " "
                  + DumpUtils.tagDescriptionString(group, element));
         }
      }
      // index may equal the current size, which appends: with two values, index 2 adds a third and
      // index 3 throws.
      if (index > x.val.size())
         throw new DicomException("Index (" + index
               + ") exceeds bounds of Data Element");
      try {
         if (value == null) {
            newobj = null;
         } else if (value instanceof String) {
            newobj = ValueConverter.parseValue((String) value, x.vrCode);
         } else if (value instanceof byte[]) {
            newobj = ValueConverter.convertBytes((byte[]) value, x.vrCode);
         } else if (value instanceof Integer) {
            // The ambiguous tUS_SS type is resolved by the Java type of the first numeric value:
            // Integer fixes it as tUS, Short as tSS. The change is made before conversion and
            // stays even if checkValue then throws.
            if (x.vrCode == 21) // tUS_SS becomes tUS
               x.vrCode = 3;
            newobj = ValueConverter.checkValue((Integer) value, x.vrCode);
         } else if (value instanceof Float) {
            newobj = ValueConverter.checkValue((Float) value, x.vrCode);
         } else if (value instanceof Double) {
            newobj = ValueConverter.checkValue((Double) value, x.vrCode);
         } else if (value instanceof Person) {
            newobj = ValueConverter.checkValue((Person) value, x.vrCode);
         } else if (value instanceof DDate) {
            newobj = ValueConverter.checkValue((DDate) value, x.vrCode);
         } else if (value instanceof DDateRange) {
            newobj = ValueConverter.checkValue((DDateRange) value, x.vrCode);
         } else if (value instanceof Short) { // a Java-short == a DICOM-SS
            // Same resolution for Short; once resolved, later values of the other Java type are
            // checked against the fixed type.
            if (x.vrCode == 21) // tUS_SS becomes tSS
               x.vrCode = 23;
            newobj = ValueConverter.checkValue((Short) value, x.vrCode);
         } else if (value instanceof Long) {
            newobj = ValueConverter.checkValue((Long) value, x.vrCode);
         } else if (value instanceof int[]) {
            newobj = ValueConverter.checkValue((int[]) value, x.vrCode);
         } else if (value instanceof float[]) {
            newobj = ValueConverter.checkValue((float[]) value, x.vrCode);
         } else if (value instanceof DicomObject) {
            // Sequence items are linked back to this object so getParent works from the item.
            newobj = ValueConverter.checkValue((DicomObject) value, x.vrCode);
            if (newobj != null)
               ((DicomObject) newobj).setParent(this); // set parent
         } else {
            throw new DicomException("Unsupported type given: "
                  + value.getClass().getName());
         }
      } catch (DicomException problem) {
         // Rewrapped with group and element so the caller can tell which tag failed.
         throw new DicomException(group, element, problem.getMessage());
      }

      if (!newflag) { // new DataElement
         // For a new element the index only passed the bound check and the value is appended. A
         // null value creates the tag with an empty list and hasNoValue set, so getSize gives 0
         // and get gives null.
         if (newobj == null) {
            x.val = new Vector();
            x.hasNoValue = true;
         } else {
            x.val.addElement(newobj);
            x.hasNoValue = false;
         }
         push(x); // put it into the (sorted) vector with all DataElements
      } else { // old DataElement
         if (newobj != null) {
            if (index < x.val.size())
               x.val.setElementAt(newobj, index); // replace value at index
            else
               x.val.addElement(newobj); // or add value to the end
            if (x.hasNoValue)
               x.hasNoValue = false;
         } else {
            // On an existing element a null is stored as an ordinary entry: it takes a slot,
            // counts in getSize and clears hasNoValue.
            if (index < x.val.size())
               x.val.setElementAt(newobj, index); // remove value...
            else
               x.val.addElement(newobj); // or add value to the end
            x.hasNoValue = false;
         }
      }
   }

   // SET
   /**
    * set/replace the object value for this tag.
    * 
    * @param tag tag
    * @param value object value
    * @throws DicomException If an error occurs.
    */
   public void set(int tag, Object value) throws DicomException {
      set_ge(DDict.getGroup(tag), DDict.getElement(tag), value);
   }

   // SET
   /**
    * set/replace (=delete and add) the object value for (group,element)
    * 
    * @param group element group
    * @param element element number
    * @param value object value
    * @throws DicomException If an error occurs.
    */
   public void set_ge(int group, int element, Object value)
         throws DicomException {
      // Deleting first makes set replace every value with a single one at index 0; with a null
      // value the tag stays present with no value rather than being removed.
      deleteItem_ge(group, element);
      set_ge(group, element, value, 0);
   }

   // APPEND
   /**
    * append the value of type Object
    * 
    * @param tag tag
    * @param value object value
    * @throws DicomException If an error occurs.
    */
   public void append(int tag, Object value) throws DicomException {
      append_ge(DDict.getGroup(tag), DDict.getElement(tag), value);
   }

   // APPEND
   /**
    * append the value of type Object
    * 
    * @param group element group
    * @param element element number
    * @param value object value
    * @throws DicomException If an error occurs.
    */
   public void append_ge(int group, int element, Object value)
         throws DicomException {
      // A null value is ignored rather than adding an empty slot. An absent tag reports -1, so it
      // is treated as size 0 and the value goes to index 0.
      if (value != null) {
         int currentsize = getSize_ge(group, element);
         if (currentsize == -1)
            currentsize = 0;
         set_ge(group, element, value, currentsize);
      }
   }

   // SET
   /**
    * set the object value for (group,element) on position index, replacing
    * the value at that position or appending it at the end.
    * 
    * @param tag tag
    * @param value object value
    * @param index location
    * @throws DicomException If an error occurs.
    */
   public void set(int tag, Object value, int index) throws DicomException {
      set_ge(DDict.getGroup(tag), DDict.getElement(tag), value, index);
   }

   // SET
   /**
    * set the object value for (group,element) on position index, replacing
    * the value at that position or appending it at the end.
    * 
    * @param group element group
    * @param element element number
    * @param value object value
    * @param index location
    * @throws DicomException If an error occurs.
    */
   public void set_ge(int group, int element, Object value, int index)
         throws DicomException {
      // The dictionary type code is used only when the element is created; an existing element
      // keeps its current vrCode.
      addValue(group, element, DDict.getTypeCode(group, element), value, index);
   }

   // GET TYPE
   /**
    * get the type code for this tag value
    * 
    * @param tag tag
    * @return DICOM type
    * @throws DicomException If an error occurs.
    */
   public int getType(int tag) throws DicomException {
      return getType_ge(DDict.getGroup(tag), DDict.getElement(tag));
   }

   // GET TYPE
   /**
    * get the type code for this tag value
    * 
    * @param group element group
    * @param element element number
    * @return DICOM type
    * @throws DicomException If an error occurs.
    */
   public int getType_ge(int group, int element) throws DicomException {
      DicomElement x = getVR(group, element);
      if (x == (DicomElement) null)
         throw new DicomException("no such tag in DicomObject");
      return x.vrCode;
   }

   // SET TYPE
   /**
    * set new type for this tag. tUS_SS can become tUS or tSS, tOW_OB can
    * become tOW or tOB; tags that are already tUS or tSS are left unchanged.
    * 
    * @param tag tag to set the type to
    * @param type DICOM type
    * @throws DicomException If an error occurs.
    */
   public void setType(int tag, int type) throws DicomException {
      setType_ge(DDict.getGroup(tag), DDict.getElement(tag), type);
   }

   // SET TYPE
   /**
    * set new type for this tag. tUS_SS can become tUS or tSS, tOW_OB can
    * become tOW or tOB; tags that are already tUS or tSS are left unchanged.
    * 
    * @param group The group part of the tag to set the type to.
    * @param element The element part of the tag to set the type to.
    * @param type DICOM type to set.
    * @throws DicomException If an error occurs.
    */
   public void setType_ge(int group, int element, int type)
         throws DicomException {

      DDict.getTypeName(type);
      // Throws for an absent tag before any type is examined.
      int currentType = getType_ge(group, element);

      // Already resolved tUS or tSS tags return silently even when another type is asked for; only
      // the ambiguous codes 21 and 22 may change, and only to one of their two resolutions.
      switch (currentType) {
         case 3:  // tUS
         case 23: // tSS
            return;
         case 21: // either US or SS
            if (type != 3 && type != 23)
               throw new DicomException("Illegal new type: new VR type must be tUS or tSS");
            break;
         case 22: // either OB or OW
            if (type != 24 && type != 8)
               throw new DicomException("Illegal new type: new VR type must be tOW or tOB");
            break;
         default:
            throw new DicomException("current type must be tUS_US or tOW_OB");
      }

      DicomElement x = getVR(group, element);
      if (x == (DicomElement) null)
         throw new DicomException("no such tag in DicomObject");

      x.vrCode = type;
      return;
   }

   // GET SIZE
   /**
    * Get the size of a tag. Mostly 1, but could be 0 or more than 1. If not
    * existant in DicomObject, returns -1.
    * 
    * @param tag tag
    * @return int size
    */
   public int getSize(int tag) {
      return getSize_ge(DDict.getGroup(tag), DDict.getElement(tag));
   }

   // GET SIZE
   /**
    * Get the size of a tag. Mostly 1, but could be 0 or more than 1. If not
    * existant in DicomObject, returns -1.
    * 
    * @param group element group
    * @param element element number
    * @return int size
    */
   public int getSize_ge(int group, int element) {
      DicomElement x = getVR(group, element);
      if (x == (DicomElement) null)
         return -1;
      // Returns 0 for a tag present with no value, distinct from -1 for an absent tag.
      return x.val.size();
   }

   // GET OFFSET
   /**
    * Calculates the offset of an element of this DicomObject, using
    * {@link Offsets}.
    *
    * @param group element group
    * @param element element group
    * @param index index for Sequence elements
    * @param stopAtEnd flag passed on to the offset calculation
    * @param potent flag passed on to the offset calculation
    * @return the calculated offset
    */
   public long calculateOffset(int group, int element, int index,
         boolean stopAtEnd, boolean potent) {
      // A fresh Offsets is built on every call, so nothing is cached between calls.
      return new Offsets(this).calculateOffset(group, element, index, stopAtEnd,
            potent, true);
   }

   // GET OFFSET
   /**
    * get offset for tag
    * 
    * @param tag tag
    * @param index offset for Sequence elements
    * @return the offset in long value or 0 if there is no offset
    */
   public long getOffset(int tag, int index) {
      // 0 stands for every failure case: absent tag, index past the end or a non-sequence element,
      // so it cannot be told from an item read at offset 0.
      DicomElement x = getVR(DDict.getGroup(tag), DDict.getElement(tag));
      if (x == (DicomElement) null)
         return 0;
      if (index >= x.val.size())
         return 0;
      if (x.vrCode != 10) // only sequence items carry an offset
         return 0;
      return ((DicomObject) x.val.elementAt(index)).offset;
   }

   // GET
   /**
    * get Object for (group,element) on position 0 in vector. null if no that
    * tag or not such value
    * 
    * @param tag tag
    * @return the Object value from the list or null if no value
    */
   public Object get(int tag) {
      return get(tag, 0);
   }

   // GET
   /**
    * get Object for (group,element) on position 0 in vector. null if no that
    * tag or not such value
    * 
    * @param group element group
    * @param element element number
    * @return the Object value from the list or null if no value
    */
   public Object get_ge(int group, int element) {
      return get_ge(group, element, 0);
   }

   // GET
   /**
    * get Object for (group,element) on position i in vector. null if no that
    * tag or not such value
    * 
    * @param tag tag
    * @param index index of the value
    * @return the Object value from the list or null if no value
    */
   public Object get(int tag, int index) {
      return get_ge(DDict.getGroup(tag), DDict.getElement(tag), index);
   }

   // GET
   /**
    * get Object for (group,element) on position i in vector. null if no that
    * tag or not such value
    * 
    * @param group element group
    * @param element element number
    * @param index index of the value
    * @return the Object value from the list or null if no value
    */
   public Object get_ge(int group, int element, int index) {
      DicomElement x = getVR(group, element);
      if (x == (DicomElement) null) {
         return null;
      } else if (x.hasNoValue) {
         return null;
      } else {
         if (index >= x.val.size()) {
            return null;
         } else {
            // Values are stored in converted form by addValue and decoded again on every read.
            return ValueConverter.decodeValue(x.val.elementAt(index), x.vrCode);
         }
      }
   }

   // GET S
   /**
    * get String Object for (group,element) on position 0 in vector. null if no
    * that tag or not such value
    * 
    * @param tag tag
    * @return the String value from the list or null if no value at index
    * @throws DicomException If an error occurs.
    */
   public String getS(int tag) throws DicomException {
      return getS(tag, 0);
   }

   // GET S
   /**
    * get String Object for (group,element) on position 0 in vector. null if no
    * that tag or not such value
    * 
    * @param group element group
    * @param element element number
    * @return the String value from the list or null if no value at index
    * @throws DicomException If an error occurs.
    */
   public String getS_ge(int group, int element) throws DicomException {
      return getS_ge(group, element, 0);
   }

   // GET S
   /**
    * get String Object for (group,element) on position i in vector. null if no
    * that tag or not such value
    * 
    * @param tag tag
    * @param index index of the value
    * @return the String value from the list or null if no value at index
    * @throws DicomException If an error occurs.
    */
   public String getS(int tag, int index) throws DicomException {
      return getS_ge(DDict.getGroup(tag), DDict.getElement(tag), index);
   }

   // GET S
   /**
    * get String Object for (group,element) on position i in vector. null if no
    * that tag or not such value
    * 
    * @param group element group
    * @param element element number
    * @param index index of the value
    * @return the String value from the list or null if no value at index
    * @throws DicomException If an error occurs.
    */
   public String getS_ge(int group, int element, int index)
         throws DicomException {
      DicomElement x = getVR(group, element);
      if (x == (DicomElement) null) {
         return null;
      } else if (x.hasNoValue) {
         return null;
      } else {
         if (index >= x.val.size()) {
            return null;
         } else {
            return ValueConverter
                  .toDicomString(x.val.elementAt(index), x.vrCode);
         }
      }
   }

   // GET I
   /**
    * Gets the int value of the tag on position 0. Returns the maximum integer
    * value in case of a non-existent tag.
    * 
    * @param tag tag
    * @return the integer value for this tag on position 0 in the vector
    * @throws DicomException If an error occurs.
    */
   public int getI(int tag) throws DicomException {
      return getI(tag, 0);
   }

   // GET I
   /**
    * Gets the int value of the tag on position 0. Returns the maximum integer
    * value in case of a non-existent tag.
    * 
    * @param group element group
    * @param element element number
    * @return the integer value for this tag on position 0 in the vector
    * @throws DicomException If an error occurs.
    */
   public int getI_ge(int group, int element) throws DicomException {
      return getI_ge(group, element, 0);
   }

   // GET I
   /**
    * Gets the int value of the tag on position i. Returns the maximum integer
    * value in case of a non-existent tag.
    * 
    * @param tag tag
    * @param index index of the value
    * @return the integer value for this tag on position i in the vector
    * @throws DicomException If an error occurs.
    */
   public int getI(int tag, int index) throws DicomException {
      return getI_ge(DDict.getGroup(tag), DDict.getElement(tag), index);
   }

   // GET I
   /**
    * Gets the int value of the tag on position i. Returns the maximum integer
    * value in case of a non-existent tag.
    * 
    * @param group element group
    * @param element element number
    * @param index index of the value
    * @return the integer value for this tag on position i in the vector
    * @throws DicomException If an error occurs.
    */
   public int getI_ge(int group, int element, int index) throws DicomException {
      Object x = get_ge(group, element, index);
      if (x != null) {
         // MAX_VALUE marks a missing tag, an empty tag or an index past the end; a stored value
         // equal to Integer.MAX_VALUE cannot be told apart from these.
         return ValueConverter.toInt(x, getVR(group, element).vrCode);
      } else {
         return Integer.MAX_VALUE;
      }
   }

   // DELETE
   /**
    * Deletes all values for tag. method will return vector with old Objects or
    * null in case of non-existance of DataElement
    * 
    * @param tag tag
    * @return a Vector with old Objects or null
    */
   public Vector deleteItem(int tag) {
      return deleteItem_ge(DDict.getGroup(tag), DDict.getElement(tag));
   }

   // DELETE
   /**
    * Deletes all values for tag. method will return vector with old Objects or
    * null in case of non-existance of DataElement
    * 
    * @param group element group
    * @param element element number
    * @return a Vector with old Objects or null
    */
   public Vector deleteItem_ge(int group, int element) {
      DicomElement x = removeVR(group, element);
      if (x == (DicomElement) null)
         return null;
      // The returned Vector is the element's own value list, not a copy.
      return x.val;
   }

   // DELETE
   /**
    * Deletes value at position index for tag. method will return the old
    * value or null in case of non-existance of DataElement.
    * 
    * @param tag tag
    * @param index index number
    * @return the value at index position
    */
   public Object deleteItem(int tag, int index) {
      return deleteItem_ge(DDict.getGroup(tag), DDict.getElement(tag), index);
   }

   // DELETE
   /**
    * Deletes value at position index for tag. method will return the old
    * value or null in case of non-existance of DataElement.
    * 
    * @param group element group
    * @param element element number
    * @param index index number
    * @return the value at index position
    */
   public Object deleteItem_ge(int group, int element, int index) {
      DicomElement x = getVR(group, element);
      // Only the single entry is removed; the element stays even when its list becomes empty, and
      // later entries shift down by one.
      if (x == (DicomElement) null || index >= x.val.size()) {
         return null;
      } else {
         Object old = x.val.elementAt(index);
         x.val.removeElementAt(index);
         return old;
      }
   }

   // READ

   /**
    * Fills up the DicomObject with attributes from the given DICOM stream.
    * Equivalent to read(in, true).
    * 
    * @param in The input stream
    * @throws IOException If an I/O error occurs.
    * @throws DicomException Occurs when data conversion goes wrong.
    */
   public void read(InputStream in) throws IOException, DicomException {
      read(in, true);
   }

   /**
    * Fills a DicomObject with attributes from the given DICOM stream, encoded
    * in the given Transfer Syntax. The actual parsing of the DicomObject will
    * be done by the DicomReader.
    * 
    * @param in The input stream
    * @param transferSyntax The Transfer Syntax in which the DicomObject is
    *           encoded
    * @param deflate Flag passed on to the element reader
    * @throws IOException If an I/O error occurs.
    * @throws DicomException Occurs when data conversion goes wrong.
    */
   public void read(InputStream in, int transferSyntax, boolean deflate)
         throws IOException, DicomException {
      // Unlike read(in, boolean), this does not look for a file header; the stream must start at
      // the data set.
      new DicomReader().readDICOMStream(this, new DicomValueReader(in),
            transferSyntax, deflate);
   }

   // READ
   /**
    * Fills up the DicomObject with attributes from the given InputStream. If
    * the stream starts with a DICOM File Meta Header, it is read into the File
    * Meta Information of this DicomObject.
    * 
    * @param in The input stream
    * @param decompressing Flag passed on to the element reader
    * @throws IOException If an I/O error occurs.
    * @throws DicomException Occurs when data conversion goes wrong.
    */
   public void read(InputStream in, boolean decompressing) throws IOException,
         DicomException {
      new DicomReader().read(this, in, decompressing);
   }

   // WRITE

   /**
    * Writes a DicomObject to the given OutputStream in the Transfer Syntax of
    * its File Meta Information, or in the default Transfer Syntax if there is
    * none.
    * 
    * @param out The output stream
    * @param fileMode the file mode, when true, the DICOM File header is
    *           written, and File Meta Information is created if missing.
    * @throws IOException If an I/O error occurs.
    * @throws DicomException If an error occurs.
    */
   public void write(OutputStream out, boolean fileMode) throws DicomException,
         IOException {
      new DicomWriter().write(this, out, fileMode);
   }

   /**
    * Writes a DicomObject to the given OutputStream in the chosen Transfer
    * Syntax. If no DICOM File Meta Information is available in file mode, it
    * will supply its own with the chosen Transfer Syntax.
    * 
    * @param out The output stream
    * @param fileMode the file mode, when true, the DICOM File header is
    *           written, and File Meta Information is created if missing.
    * @param transferSyntax The chosen transfer syntax.
    * @param explicitVR Explicit VR setting of the writer.
    * @throws IOException If an I/O error occurs.
    * @throws DicomException If an error occurs.
    */
   public void write(OutputStream out, boolean fileMode, int transferSyntax,
         boolean explicitVR) throws DicomException, IOException {
      new DicomWriter().write(this, out, fileMode, transferSyntax, explicitVR);
   }

   /**
    * Writes a DicomObject to the given OutputStream in the chosen Transfer
    * Syntax. If no DICOM File Meta Information is available in file mode, it
    * will supply its own with the chosen Transfer Syntax.
    * 
    * @param out The output stream
    * @param fileMode the file mode, when true, the DICOM File header is
    *           written, and File Meta Information is created if missing.
    * @param transferSyntax The chosen transfer syntax.
    * @param explicitVR Explicit VR setting of the writer.
    * @param writeUndefinedLengthSQ whether group length elements are written
    * @throws IOException If an I/O error occurs.
    * @throws DicomException If an error occurs.
    */
   public void write(OutputStream out, boolean fileMode, int transferSyntax,
         boolean explicitVR, boolean writeUndefinedLengthSQ)
         throws DicomException, IOException {
      new DicomWriter().write(this, out, fileMode, transferSyntax, explicitVR,
            writeUndefinedLengthSQ);
   }

   // CHANGE FILE META INFORMATION
   /**
    * CHANGE DICOM FILE META INFORMATION If there is no File Meta Info in the
    * DicomObject, add it, else change it to the new transfer Syntax.
    * 
    * @param transferSyntax The transfer syntax to put into the FileMetaInfo
    * @throws DicomException If an error occurs.
    */
   void changeDICOMFileMetaInformation(int transferSyntax)
         throws DicomException {
      if (filemetainfo == null) // no FileMetaInfo, so add one...
         makeDICOMFileMetaInformation(transferSyntax);
      else
         // FileMetaInfo already existing, just change the Transfer Syntax...
         try {
            // An IllegalValueException is only printed, so on that failure the old transfer syntax
            // stays and the caller is not told.
            filemetainfo.set(31, UID
                  .getUIDEntry(transferSyntax).getValue(), 0);
         } catch (IllegalValueException e) {
            e.printStackTrace();
         }
   }

   /**
    * MAKE DICOM FILE META INFORMATION. Called when this module needs to write
    * information and no DICOM File Meta Information is available.
    * 
    * @param transferSyntax The transfer syntax to put into the FileMetaInfo
    * @throws DicomException If an error occurs.
    */
   private void makeDICOMFileMetaInformation(int transferSyntax)
         throws DicomException {
      log.debug("DicomObject.makeDICOMFileMetaInformation. transfer syntax: "
            + transferSyntax);
      if (filemetainfo == null)
         filemetainfo = new DicomObject();

      // the SOP class and instance UID must both be present exactly once
      if (getSize(62) == 1
            && getSize(63) == 1) {
         byte[] fileversion = { 0x00, 0x01 };
         filemetainfo.set(28, fileversion, 0);
         // The SOP class and instance UIDs are copied from this object, which is why both must
         // hold exactly one value.
         filemetainfo.set(29, get(62),
               0);
         filemetainfo.set(30, get(63),
               0);
         // A transfer syntax already present may only be replaced when it is one of the three
         // constants accepted below; an unknown UID or any other constant throws before entry 31
         // is overwritten, though entries 28 to 30 are already set.
         String ts = filemetainfo.getS(31);
         if (ts != null) { // check if it is allowed to change the TS (cannot
            // change the TS for encapsulated data)
            int syntaxConstant = 0;
            try {
               UIDEntry temp;
               temp = UID.getUIDEntry(ts);
               syntaxConstant = temp.getConstant();
            } catch (UnknownUIDException uu) {
               throw new DicomException(
                     "Cannot change unknown transfersyntax into new one");
            }
            // The empty statement accepts these three constants; every other one throws.
            if (syntaxConstant == 8193
                  || syntaxConstant == 8194
                  || syntaxConstant == 8195)
               ;
            else
               throw new DicomException(
                     "Cannot change encapsulated transfersyntax, use Compression.decompress().");
         }
         try {
            filemetainfo.set(31, UID.getUIDEntry(
                  transferSyntax).getValue(), 0);
         } catch (IllegalValueException e) {
            e.printStackTrace();
         }

         if (filemetainfo.getSize(32) <= 0) // not yet a
            // value...
            filemetainfo.set(32, "1.2.826.0.1.3680043.2.60.0.1");
         if (filemetainfo.getSize(33) <= 0) // not yet a
            // value...
            filemetainfo.set(33, Jdt.DEFAULT_IMPLEMENTATION_VERSION_NAME);

         return;
      } else
         throw new DicomException(
               "This DicomObject can't be written to a Dicom File: Unable to find SOP Common Info");
   }

   // GET

   /**
    * Get the DICOM File Meta Information Object.
    * 
    * @return the DICOM File Meta Information Object from this DicomObject
    */
   public DicomObject getFileMetaInformation() {
      return filemetainfo;
   }

   /**
    * Sets the DICOM File Meta Information Object. Returns the previous value
    * that was associated with this DicomObject.
    * 
    * @param filemetainfo The DICOM File Meta Information Object to set
    * @return the previous DICOM File Meta Information Object
    */
   public DicomObject setFileMetaInformation(DicomObject filemetainfo) {

      // The previous meta info is returned as it was; the new one is stored without any check.
      DicomObject old = this.filemetainfo;
      this.filemetainfo = filemetainfo;
      return old;
   }

   /**
    * Dumps the Value Representations of a DicomObject to an output stream.
    * This method is equivalent to dumpVRs(out,false).
    * 
    * @param out The output stream
    * @throws IOException If an I/O error occurs.
    */
   public void dumpVRs(OutputStream out) throws IOException {
      dumpVRs(out, false);
   }

   /**
    * Dumps the Value Representations of a DicomObject to an output stream
    * using DumpUtils.
    * 
    * @param out The output stream
    * @param floatPoints Flag passed on to DumpUtils
    * @throws IOException If an I/O error occurs.
    */
   public void dumpVRs(OutputStream out, boolean floatPoints)
         throws IOException {
      DumpUtils printer = new DumpUtils(35, 60, 6, floatPoints);
      printer.dump(this, out);
   }
}
