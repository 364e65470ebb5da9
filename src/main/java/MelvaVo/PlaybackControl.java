/*
 * Declares what an owner needs from a playback control: busy and ready states, activation,
 * selection and highlighting, a current index with its LoopMode, and the Swing component it paints
 * in. Visibility and emptiness arrive together in one setDisplayState call rather than as separate
 * setters.
 */
package MelvaVo;

import javax.swing.JComponent;

public interface PlaybackControl {
   public abstract void reset();

   public abstract void setBusy(boolean busy);

   public abstract void setDisplayState(boolean visible, boolean empty);

   public abstract boolean isReady();

   public abstract void activate();

   public abstract void deactivate();

   public abstract boolean isActive();

   public abstract void clearSelection();

   public abstract boolean isLocked();

   public abstract boolean isModified();

   public abstract boolean isEmpty();

   public abstract boolean isLoaded();

   public abstract int getIndex();

   public abstract void setIndex(int i);

   public abstract LoopMode getState();

   public abstract void setState(LoopMode state);

   public abstract void setHighlighted(boolean highlight);

   public abstract boolean isSelected();

   public abstract JComponent getComponent();

   public abstract void repaint();

}
