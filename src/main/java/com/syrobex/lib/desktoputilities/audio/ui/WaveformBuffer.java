package com.syrobex.lib.desktoputilities.audio.ui;

import com.syrobex.lib.desktoputilities.audio.AudioUtilities;
import com.syrobex.lib.logging.DebugManager;

/**
 * WaveformBuffer encapsulates the data contained in the waveform.
 */
public class WaveformBuffer {
  /**
   * Capacity at which copyInto halves the data; the array itself starts at this length but clear()
   * allocates twice this.
   */
  public static final int MAX_SIZE = 4096;

  private int[] mBuffer = new int[MAX_SIZE];  // The data for the waveform
  private int mCompression = 1; // The compression of the buffer
  private int mSize = 0; // How much of the array is filled with data

  /**
   * Create a new WaveformBuffer from the data starting from scratch. The WaveformBuffer uses the
   * given compression and the size of the buffer is set to the length of the array passed in.
   *
   * @param buffer The data to use in the new WaveformBuffer.
   * @param compression The compression factor of the data.
   * @return A WaveformBuffer with the given compression containing the data passed in.
   */
  public static WaveformBuffer createWaveformFromScratch(int[] buffer, int compression) {
    // The given array is used as is, not copied, so later writes by the caller show through here.
    WaveformBuffer wave = new WaveformBuffer();
    wave.mBuffer = buffer;
    wave.mCompression = compression;
    // Size is the whole array length, so every element counts as filled data.
    wave.mSize = buffer.length;

    return wave;
  }

  /**
   * This method stores the given audio data into the buffer starting at the given offset.
   *
   * @param samples The sample data.
   * @param start The index to start reading the sample data.
   * @param length How much to read from the sample data.
   * @param offset The index to start filling the data into this buffer.
   */
  public void copyInto(int[] samples, int start, int length, int offset) {
    // Each input sample maps to buffer slot (offset + i - start) / compression, so with
    // compression 4, samples at buffer offsets 8 to 11 all land in slot 2.
    for (int i = start; i < start + length; i++) {
      int bufferOffset = offset + i - start; // The index in the buffer

      // Since the array size needs to be halved every time it hits a highest number, the index
      // for the array needs to take that into account.
      int index = bufferOffset / mCompression;
      // Grows the array by doubling until the index fits, even though compression later shrinks it
      // again.
      ensureCapacity(index);

      // If the index is on the boundary of the compression, then we need to reset the data so that
      // it is not compressed anymore.
      if (bufferOffset % mCompression == 0) {
        // The first sample of each group clears the slot, so a value left from an earlier pass
        // cannot win the max below.
        mBuffer[index] = 0;
      }

      // Store the highest value in range of the compression under the current data with the
      // most recent data.

      mBuffer[index] = Math.max(samples[i], mBuffer[index]);

      // Size tracks the highest slot written plus one and never shrinks here.
      mSize = Math.max(index + 1, mSize);
      // Compression is checked after every sample, so an input longer than MAX_SIZE is halved
      // again each time the size climbs back up.
      if (mSize >= MAX_SIZE) {
        compress();
      }
    }
  }

  /**
   * If the buffer is full, the buffer is halved in size by merging neighbouring values.
   * Some of the old values will be lost.
   */
  private void compress() {
    int[] temp;
    // Rounds an odd size up before halving, so 4097 filled slots become 2049 rather than 2048.
    int neededSize = mSize % 2 == 1 ? mSize + 1 : mSize;
    neededSize >>= 1; // Divide by 2 to get new needed size.
    temp = new int[neededSize];  // The new array needs to be half the size.

    // Merges pairs of old slots into one new slot with a factor of 2.0.
    AudioUtilities.buildWaveform(temp, mBuffer, 0, mSize, 2.0);

    mBuffer = temp;
    // After a merge the new array is exactly full, so size equals its length.
    mSize = mBuffer.length;

    // Each merge doubles how many input samples share one slot, going 1, 2, 4 and so on.
    mCompression <<= 1; // The compression factor is double.
  }

  /**
   * Gets the compression factor of the buffer.
   *
   * @return The current compression factor for the array.
   */
  public int getCompression() {
    return mCompression;
  }

  /**
   * Ensures the array is large enough to accommodate the given offset. The array may be double in
   * size.
   *
   * @param offset The minimum size the array needs to be.
   */
  private void ensureCapacity(int offset) {
    // A loop is used because one doubling may not reach the index; a failed allocation is logged
    // and the loop tries again.
    while (offset >= mBuffer.length) {
      try {
        // Double the array size.
        int[] temp = new int[mBuffer.length << 1];
        System.arraycopy(mBuffer, 0, temp, 0, mBuffer.length);
        mBuffer = temp;
      } catch (Throwable t) {
        DebugManager.getDefault().printException("", t);
      }
    }
  }

  /**
   * Gets the data buffer.
   *
   * @return The data buffer.
   */
  public int[] getArray() {
    // Returns the live array, which may be longer than getSize(); only the first getSize() entries
    // hold data.
    return mBuffer;
  }

  /**
   * Gets the size of the array that has actually been filled with data.
   *
   * @return The size of the array that has actually been filled with data.
   */
  public int getSize() {
    return mSize;
  }

  /**
   * Clears the data so the buffer can be used again.
   */
  public void clear() {
    // Restarts at twice MAX_SIZE, unlike a new instance, which starts at MAX_SIZE.
    mBuffer = new int[MAX_SIZE * 2];  // The data for the waveform
    mSize = 0;
    mCompression = 1;
  }
}
