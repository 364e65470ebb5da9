package MelvaVo;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

/**
 * Holds the images of a view along with their selection, a per-image index and persistent image
 * IDs, exchanged as immutable snapshots.
 */
public abstract interface ImageStateStore extends Actionable {  public abstract ImmutableList getImages();
  
  public abstract void setSelectedKeys(ImmutableSet keys);
  
  public abstract void setImageIndex(ImageKey key, int index);
  
  public abstract ImmutableMap getPersistentImageIds();
  
  public abstract void setPersistentImageIds(ImmutableMap imageIds);
}
