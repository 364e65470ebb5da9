package com.garberex.dicom;

import java.util.Vector;

/**
 * The tag of a data element together with its list of values, as stored in a DicomObject.
 */
public class TagValue {

   protected int group;
   protected int element;
   /**
    * One entry per value, in order, for multi-valued elements.
    */
   protected Vector val = new Vector();

   public int getGroup() {
      return group;
   }

   public int getElement() {
      return element;
   }

   /**
    * @return the number of values
    */
   public int size() {
      return val.size();
   }

   /**
    * @return the first value, or null when there is none
    */
   public Object getValue() {
      // Unlike getValue(int), an empty list gives null instead of an exception.
      return val.isEmpty() ? null : val.elementAt(0);
   }

   /**
    * @param index position in the value list
    * @return the value at index
    * @throws DicomException when there is no value at index
    */
   public Object getValue(int index) throws DicomException {
      if (index < 0 || index >= val.size())
         throw new DicomException(group, element, "no value at index " + index);
      return val.elementAt(index);
   }
}
