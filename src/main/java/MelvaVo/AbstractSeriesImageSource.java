/*
 * Holds a series' descriptor and item list, both fixed and non-null from construction on, and
 * serves the same list from both getImages and getItemList. Persistent image ids handed to it are
 * dropped. A static helper builds a PersistentImageId from a dataset's element values and frame
 * number.
 */
package MelvaVo;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.syrobex.lib.dicomtools.ImageDicomValueAccessor;
import com.syrobex.lib.imaging.series.PersistentImageId;

/**
 * A general source of images and state information for a series in the viewer.
 */
public abstract class AbstractSeriesImageSource extends AbstractState implements ImageStateStore
{
   private final ProtocolCallback descriptor;
   private final ImmutableList items;

   public AbstractSeriesImageSource(StateMachine context, ProtocolCallback descriptor, ImmutableList items)
   {
      super(context);
      // checkNotNull throws NullPointerException here, so neither getter can return null.
      this.descriptor = Preconditions.checkNotNull(descriptor);
      this.items = Preconditions.checkNotNull(items);
   }

   @Override
   public ImmutableList getImages()
   {
      return getItemList();
   }

   @Override
   public void setPersistentImageIds(ImmutableMap persistentIds)
   {
      // Intentionally ignored.
   }

   /**
    * Exposes the item list.
    */
   public ImmutableList getItemList()
   {
      return items;
   }

   public ProtocolCallback getDescriptor()
   {
      return descriptor;
   }

   public static PersistentImageId createImageId(ImageDicomValueAccessor dataset)
   {
      String sopInstanceUid = dataset.getElementValueString(426, null);
      String seriesInstanceUid = dataset.getElementValueString(63, null);
      int frameNumber = dataset.getFrameNumber();
      // The frame number is part of the id, so different frames of one instance give different
      // ids.
      return new PersistentImageId(sopInstanceUid, seriesInstanceUid, frameNumber);
   }
}
