/*
 * Extends the base image state, which holds one Coordinate4D per SpineLabel, with two more
 * coordinates per label kept in parallel maps. Each method that reads or changes them is
 * synchronized on the instance, so the three stores for a label are updated together.
 */
package MelvaVo;

import com.google.common.collect.Maps;
import com.syrobex.lib.imaging.transform.Coordinate4D;

import java.util.Map;

public class Coordinate4DMap extends ImageStateBase {
   private final Map firstCoordinates = Maps.newHashMap();
   private final Map secondCoordinates = Maps.newHashMap();
   
   public Coordinate4DMap() {
   }
   
   /**
    * The copy gets its own maps, holding the same Coordinate4D references.
    */
   private Coordinate4DMap(Coordinate4DMap other) {
      super(other);
      firstCoordinates.putAll(other.firstCoordinates);
      secondCoordinates.putAll(other.secondCoordinates);
   }
   
   public Coordinate4DMap copy() {
      return new Coordinate4DMap(this);
   }
   
   public synchronized void putCoordinates(SpineLabel instanceId, Coordinate4D coord, Coordinate4D first, Coordinate4D second) {
      super.put(instanceId, coord);
      firstCoordinates.put(instanceId, first);
      secondCoordinates.put(instanceId, second);
   }
   
   @Override
   public synchronized boolean remove(SpineLabel instanceId) {
      firstCoordinates.remove(instanceId);
      secondCoordinates.remove(instanceId);
      return super.remove(instanceId);
   }
   
   public synchronized Coordinate4D getFirstCoordinate(SpineLabel instanceId) {
      return (Coordinate4D) firstCoordinates.get(instanceId);
   }
   
   public synchronized Coordinate4D getSecondCoordinate(SpineLabel instanceId) {
      return (Coordinate4D) secondCoordinates.get(instanceId);
   }
   
   /**
    * Moves the replacement key's two extra coordinates under the target key before the base state
    * does the same; when the replacement key has no entries, the target key ends up mapped to
    * null.
    */
   @Override
   public synchronized void replace(SpineLabel targetKey, SpineLabel replacementKey) {
      firstCoordinates.put(targetKey, firstCoordinates.remove(replacementKey));
      secondCoordinates.put(targetKey, secondCoordinates.remove(replacementKey));
      super.replace(targetKey, replacementKey);
   }
   
   public synchronized void setFirstCoordinate(SpineLabel instanceId, Coordinate4D coord) {
      putIfPresent(firstCoordinates, instanceId, coord);
   }
   
   public synchronized void setSecondCoordinate(SpineLabel instanceId, Coordinate4D coord) {
      putIfPresent(secondCoordinates, instanceId, coord);
   }
}
