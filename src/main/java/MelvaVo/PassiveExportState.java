/*
 * A singleton ExportSource that carries no data: an absent optional, empty properties, and reset,
 * setIndex and close that do nothing.
 */
package MelvaVo;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

public class PassiveExportState implements ExportSource {

   public static final ExportSource INSTANCE = new PassiveExportState();

   private static final String NAME = "Passive";


   /**
    * The private constructor leaves INSTANCE as the only object.
    */
   private PassiveExportState() {
   }

   @Override
   public String getName() {
      return NAME;
   }

   @Override
   public Optional getOptional() {
      return Optional.absent();
   }

   @Override
   public void reset() {
   }

   @Override
   public void setIndex(int index) {
   }

   @Override
   public ImmutableMap getProperties() {
      return ImmutableMap.of();
   }

   @Override
   public void close() {
   }
}
