package com.garberex.dicom;

/**
 * One entry of the data dictionary: a tag with its VR code, description and value multiplicity.
 */
public class DDictEntry {

   private int group;
   private int element;
   private int type;
   private String description;
   private String vm;

   /**
    * @param group group number
    * @param element element number
    * @param type VR code, see {@link DDict#getTypeName(int)}
    * @param description description of the tag
    * @param vm value multiplicity, e.g. "1" or "1-n"; may be null
    */
   public DDictEntry(int group, int element, int type, String description, String vm) {
      // Values are not checked here; addEntry rejects a VR code outside 0 to 29.
      this.group = group;
      this.element = element;
      this.type = type;
      this.description = description;
      this.vm = vm;
   }

   public int getGroup() {
      return group;
   }

   public int getElement() {
      return element;
   }

   public int getType() {
      return type;
   }

   public String getDescription() {
      return description;
   }

   public String getVM() {
      return vm;
   }
}
