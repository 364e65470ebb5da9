package MelvaVo;

/**
 * Pairs a name with raw bytes. The array is stored and returned as given, so callers share it.
 */
public class NamedResource {
   private String name;

   private byte[] data;

   /**
    * Creates a new named resource
    */
   public NamedResource(String name, byte[] data) {
      this.name = name;
      this.data = data;
   }

   /**
    * Get the value of name
    *
    */
   public String getName() {
      return name;
   }

   /**
    * Get the value of data
    *
    */
   public byte[] getData() {
      return data;
   }
}
