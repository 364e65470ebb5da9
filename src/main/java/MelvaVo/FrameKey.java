/*
 * Immutable pair of a frame number and a stackable flag; the constructor rejects a frame number of
 * zero or below with IllegalStateException.
 */
package MelvaVo;

import com.google.common.base.Preconditions;

public class FrameKey {
   private final int frameNumber;
    private final boolean stackable;

    public FrameKey(int frameNumber, final boolean stackable) {
       Preconditions.checkState(frameNumber > 0);
       this.frameNumber = frameNumber;
        this.stackable = stackable;
    }

   public int getFrameNumber() {
      return frameNumber;
   }

    public boolean isStackable() {
        return stackable;
    }
}
