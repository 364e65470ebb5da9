package com.garberex.dicom.tools;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

/**
 * Reads and writes elements inside nested sequences of a DicomObject. An element is named by a
 * path: a sequence tag and item index for each level, then the tag of the element, e.g.
 * (1381, 0, 1388, 2, 1396) is element 1396 of item 2 of sequence 1388 in item 0 of sequence 1381.
 * Tags are dictionary keys as in DicomObject.
 */
public class Sequences {

   private DicomObject dicomObject;

   public Sequences(DicomObject dicomObject) {
      this.dicomObject = dicomObject;
   }

   /**
    * Follows sequence tag and item index pairs; with create, missing items are added (an item
    * index may be at most the current number of items).
    *
    * @return the item, or null when it is missing and create is false
    */
   private DicomObject item(int[] path, boolean create) throws DicomException {
      // path holds sequence tag and item index pairs, so its length must be even. An odd length
      // runs past the end of the array.
      DicomObject current = dicomObject;
      for (int i = 0; i < path.length; i += 2) {
         Object next = current.get(path[i], path[i + 1]);
         // A null from get counts as a missing item.
         if (next == null) {
            if (!create)
               return null;
            next = new DicomObject();
            // The new empty item is stored at the requested index of the sequence element.
            current.set(path[i], next, path[i + 1]);
         } else if (!(next instanceof DicomObject)) {
            // A value that is no DicomObject is a plain element, so the path cannot pass through
            // it.
            throw new DicomException("Element " + path[i] + " is no sequence");
         }
         current = (DicomObject) next;
      }
      return current;
   }

   private Object get(int[] path, int tag, int index) throws DicomException {
      // Reads never add items. A missing item on the path yields null.
      DicomObject item = item(path, false);
      return (item == null) ? null : item.get(tag, index);
   }

   private String getS(int[] path, int tag, int index) throws DicomException {
      DicomObject item = item(path, false);
      return (item == null) ? null : item.getS(tag, index);
   }

   private int getI(int[] path, int tag, int index) throws DicomException {
      DicomObject item = item(path, false);
      // A missing item gives the same Integer.MAX_VALUE as a missing element, so callers cannot
      // tell the two apart.
      return (item == null) ? Integer.MAX_VALUE : item.getI(tag, index);
   }

   public Object get(int seq, int item, int tag) throws DicomException {
      // Overloads without an index read value 0.
      return get(new int[] { seq, item }, tag, 0);
   }

   public Object get(int seq, int item, int seq2, int item2, int tag) throws DicomException {
      return get(new int[] { seq, item, seq2, item2 }, tag, 0);
   }

   public Object get(int seq, int item, int seq2, int item2, int tag, int index) throws DicomException {
      return get(new int[] { seq, item, seq2, item2 }, tag, index);
   }

   public String getS(int seq, int item, int tag) throws DicomException {
      return getS(new int[] { seq, item }, tag, 0);
   }

   public String getS(int seq, int item, int seq2, int item2, int tag) throws DicomException {
      return getS(new int[] { seq, item, seq2, item2 }, tag, 0);
   }

   /**
    * @return the int value, Integer.MAX_VALUE when there is none, as DicomObject.getI
    */
   public int getI(int seq, int item, int tag, int index) throws DicomException {
      return getI(new int[] { seq, item }, tag, index);
   }

   public int getI(int seq, int item, int seq2, int item2, int tag) throws DicomException {
      return getI(new int[] { seq, item, seq2, item2 }, tag, 0);
   }

   /**
    * @return the number of values of the element, -1 when it or an item on its path is missing
    */
   public int getSize(int seq, int item, int tag) throws DicomException {
      DicomObject it = item(new int[] { seq, item }, false);
      return (it == null) ? -1 : it.getSize(tag);
   }

   /**
    * Sets the element's only value, replacing any others, and adds missing items on the path.
    */
   public void set(int seq, int item, int tag, Object value) throws DicomException {
      // With create set, item never returns null, since every missing step is added first.
      item(new int[] { seq, item }, true).set(tag, value);
   }

   /**
    * Sets the value at index, which may be at most the current number of values.
    */
   public void set(int seq, int item, int tag, Object value, int index) throws DicomException {
      item(new int[] { seq, item }, true).set(tag, value, index);
   }

   public void set(int seq, int item, int seq2, int item2, int tag, Object value) throws DicomException {
      // Missing items are added at both levels before the value is set.
      item(new int[] { seq, item, seq2, item2 }, true).set(tag, value);
   }

   public void set(int seq, int item, int seq2, int item2, int tag, Object value, int index)
         throws DicomException {
      item(new int[] { seq, item, seq2, item2 }, true).set(tag, value, index);
   }
}
