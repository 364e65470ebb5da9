package MelvaVo;

import com.syrobex.lib.imaging.ImageId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds Measurement items per image plus global items shown on every image. All public methods
 * lock the registry, so listener callbacks run while that lock is held.
 */
public class ImageItemRegistry
{
  private final Map itemsByImage = new HashMap();
  private final List globalItems = new ArrayList();
  /**
   * Never null: setListener swaps null for a no-op listener, so notifying needs no checks.
   */
  private ImageRegistryListener listener = createNullListener();

  public ImageItemRegistry()
  {
    // Relies on the field initializer having set the no-op listener first; clear() calls it.
    clear();
  }

  public synchronized void clear()
  {
    itemsByImage.clear();
    globalItems.clear();
    listener.onCleared();
  }

  public synchronized void setListener(ImageRegistryListener newListener)
  {
    if (newListener == null)
    {
      listener = createNullListener();
    }
    else
    {
      listener = newListener;
    }
  }

  private static ImageRegistryListener createNullListener()
  {
    return new ImageRegistryListener()
    {
      @Override
      public void onCleared()
      {
        // Intentionally empty - ignores generic changes.
      }

      @Override
      public void onImageChanged(ImageId imageId)
      {
        // Intentionally empty - ignores item registration changes.
      }
    };
  }

  /**
   * Adds an empty list for an unknown image, so getItems also creates entries; hasItems avoids
   * this and getImageIdsWithItems skips empty lists.
   */
  private List getOrCreateItems(ImageId imageId)
  {
    if (!itemsByImage.containsKey(imageId))
    {
      itemsByImage.put(imageId, new ArrayList());
    }
    return (List)itemsByImage.get(imageId);
  }

  public synchronized void addItem(ImageId id, Measurement item)
  {
    // Per-image items may repeat; the same item added twice is stored twice.
    getOrCreateItems(id).add(item);
    // Only indicate to the listener that this image changed instead of
    // a full clear.
    listener.onImageChanged(id);
  }

  /**
   * This registration method adds items which should be rendered on every
   * image.
   */
  public synchronized void addGlobalItem(Measurement item)
  {
    // Duplicate global items are ignored, and adding one does not notify the listener.
    if (!globalItems.contains(item))
    {
      globalItems.add(item);
    }
  }

  public synchronized void addItems(ImageId imageId, Collection addMe)
  {
    getOrCreateItems(imageId).addAll(addMe);
    // Only indicate to the listener that this image changed instead of
    // a full clear.
    listener.onImageChanged(imageId);
  }

  public synchronized void removeItem(ImageId id, Measurement item)
  {
    // Removes the first equal item from the image's list and from the global list. Reports
    // onCleared, as the listener contract asks for removals.
    getOrCreateItems(id).remove(item);
    globalItems.remove(item);
    listener.onCleared();
  }

  /**
   * Adds copies, so the two registries never share Measurement objects. Each per-image copy fires
   * its own onImageChanged.
   */
  public synchronized void addAllFrom(ImageItemRegistry sourceRegistry)
  {
    for (Iterator i = sourceRegistry.itemsByImage.entrySet().iterator(); i.hasNext();)
    {
      Map.Entry e = (Map.Entry)i.next();
      for (Iterator j = ((List)e.getValue()).iterator(); j.hasNext();)
      {
        Measurement attrs = (Measurement)j.next();
        addItem((ImageId)e.getKey(), attrs.copy());
      }
    }

    for (Iterator i = sourceRegistry.globalItems.iterator(); i.hasNext();)
    {
      Measurement attrs = (Measurement)i.next();
      addGlobalItem(attrs.copy());
    }
  }

  public synchronized List getItems(ImageId imageId)
  {
    return getItemsWithGlobal(imageId, true);
  }

  public synchronized List getItemsWithGlobal(ImageId imageId, boolean includeGlobal)
  {
    // Returns a new list the caller may change: the image's items first, then the global ones.
    List items = new ArrayList(getOrCreateItems(imageId));
    if(includeGlobal)
    {
      items.addAll(globalItems);
    }
    return items;
  }

  public synchronized boolean hasItems(ImageId imageId)
  {
    // Use the contains key method so the call never adds an item list
    // entry for the image.
    if (!itemsByImage.containsKey(imageId))
    {
      return false;
    }

    List items = (List)itemsByImage.get(imageId);
    if (items == null)
    {
      return false;
    }

    return !items.isEmpty();
  }

  /**
   * Gets the list of image ID's which have items registered with them.
   *
   * To get the list of items for an image, call {@link
   * #getItems(ImageId)}.
   *
   * @return List of ImageId objects with items.
   */
  public synchronized List getImageIdsWithItems()
  {
    List ret = new ArrayList();
    for (Iterator i = itemsByImage.entrySet().iterator(); i.hasNext();)
    {
      Map.Entry e = (Map.Entry)i.next();

      List items = (List)e.getValue();
      if (items == null || items.isEmpty())
      {
        continue;
      }

      ret.add(e.getKey());
    }

    return ret;
  }

  public synchronized List getGlobalItems()
  {
    // A copy, so callers cannot change the registry's own list.
    return new ArrayList(globalItems);
  }
}
