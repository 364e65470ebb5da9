package com.garberex.dicom;

import java.util.Vector;

/**
 * Provides common array utils to other jdcm classes.
 * 
 */
class ArrayUtils {
  /**
   * Swaps every pair of bytes. Eg buffer contains 1 2 3 4 5 6, after swapping
   * it contains 2 1 4 3 6 5.
   * 
   * @param buffer
   *          the byte array to swap
   */
  static void swapBytePairs(byte[] buffer) {
    byte temp;
    // Requires an even length. With an odd length, the last step indexes past the end of the
    // array.
    for (int i = 0; i < buffer.length; i += 2) {
      temp = buffer[i];
      buffer[i] = buffer[i + 1];
      buffer[i + 1] = temp;
    }
  }

  /**
   * Sorts a vector with Integer objects in it with bubblesort. The vector
   * instance is altered.
   * 
   * @param vec
   *          the vector to sort
   * @return the original vector instance with its contents sorted
   */
  public static Vector sortIntegers(Vector vec) {
    boolean sorted;
    int size = vec.size();
    for (int i = 0; i < size; i++) {
      sorted = true;
      // Each pass moves the largest remaining value to the end. A pass with no swaps stops the
      // outer loop by setting i to size. All entries must be non-null Integers.
      for (int j = 0; j < size - 1; j++) {
        if (((Integer) vec.elementAt(j)).intValue() > ((Integer) vec.elementAt(j + 1))
            .intValue()) {
          sorted = false;
          Integer temp = (Integer) vec.elementAt(j + 1);
          vec.setElementAt(vec.elementAt(j), j + 1);
          vec.setElementAt(temp, j);
        }
      }
      if (sorted) {
        i = size;
      }
    }
    return vec;
  }
}
