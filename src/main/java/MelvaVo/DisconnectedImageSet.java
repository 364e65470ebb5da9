/*
 * An image source whose image IDs are fixed when it is built. Each selection or index change
 * rebuilds a map from each key to a location at offset 0, then publishes a new state made from the
 * item list, the chosen keys and that map. perform() does nothing.
 */
package MelvaVo;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.syrobex.lib.imaging.series.PersistentImageId;

import java.util.Iterator;
import java.util.Map;

public class DisconnectedImageSet extends AbstractSeriesImageSource {
   private static final String STATUS_NAME = "Disconnected";
   private final ImmutableMap imageIds;

   /**
    * Constructor for DisconnectedImageSet
    * 
    * @param machine
    * @param callback
    * @param itemList
    * @param imageIds
    */
   public DisconnectedImageSet(StateMachine machine, ProtocolCallback callback,
      ImmutableList itemList, ImmutableMap imageIds) {
      super(machine, callback, itemList);
      this.imageIds = imageIds;
   }

   @Override
   public String getName() {
      return STATUS_NAME;
   }

   @Override
   public void setSelectedKeys(ImmutableSet selectedImageKeys) {
      // Every key is reset to offset 0 when the selection changes.
      publish(selectedImageKeys, ImmutableMap.copyOf(copyImageEntries()));
   }

   @Override
   public void setImageIndex(ImageKey key, int index) {
      Map newImageIds = copyImageEntries();
      // Only the given key is offset; e.g. index 3 gives its ID at offset 3, while every other key
      // stays at 0. The key must be present in imageIds.
      newImageIds.put(key, ((ImageLocation)newImageIds.get(key)).offsetBy(index));
      publish(ImmutableSet.of(key), ImmutableMap.copyOf(newImageIds));
   }

   /**
    * Builds a new mutable map each time, so the stored imageIds are never changed.
    */
   private Map copyImageEntries() {
      Map newImageIds = Maps.newHashMap();
      for (Iterator entryIterator = this.imageIds.entrySet().iterator(); entryIterator.hasNext();) {
         final Map.Entry entry = (Map.Entry)entryIterator.next();
         final ImageKey key = (ImageKey)entry.getKey();
         final PersistentImageId id = (PersistentImageId)entry.getValue();
         newImageIds.put(key, new ImageLocation(id, 0));
      }
      return newImageIds;
   }

   private void publish(ImmutableSet selectedKeys, ImmutableMap newImageIds) {
      setState(getDescriptor().createState(
         getItemList(),
         selectedKeys,
         newImageIds));
   }

   @Override
   public ImmutableMap getImageIds() {
      return this.imageIds;
   }

   /**
    * Intentionally empty: a disconnected source has nothing to run.
    */
   @Override
   public void perform() {
   }
}
