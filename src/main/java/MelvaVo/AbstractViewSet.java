/*
 * A KeyedSet whose identity is its item set, passed through CollectionUtilities.finalSet when
 * constructed. Keys are produced on demand by converting those items with MammographyConverters.
 * It has no UUID, never reports itself active, and hashes and compares only by its items and
 * concrete class.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public abstract class AbstractViewSet
      implements KeyedSet {
   private final Set items;

   public AbstractViewSet(Set items) {
      this.items = CollectionUtilities.finalSet(items);
   }

   @Override
   public Set getKeys()
         throws LayoutException {
      // Each call converts again and returns a new HashSet, so callers can modify the result
      // without affecting the stored items.
      return new HashSet(MammographyConverters.convert(items));
   }

   @Override
   public UUID getUuid() {
      // Instances carry no UUID, so any call to getUuid throws.
      throw new UnsupportedOperationException();
   }

   @Override
   public boolean isActive() {
      return false;
   }

   @Override
   public int hashCode() {
      int result = 1;
      result = 31 * result + (this.items == null?0:this.items.hashCode());
      return result;
   }

   @Override
   public boolean equals(Object obj) {
      if(this == obj) {
         return true;
      } else if(obj == null) {
         return false;
      } else if(this.getClass() != obj.getClass()) {
         return false;
      } else {
         AbstractViewSet other = (AbstractViewSet)obj;
         if(this.items == null) {
            if(other.items != null) {
               return false;
            }
         } else if(!this.items.equals(other.items)) {
            return false;
         }

         return true;
      }
   }
}
