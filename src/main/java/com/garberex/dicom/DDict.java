package com.garberex.dicom;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The data dictionary. A tag is named by its key in this dictionary (an int such as 63 for SOP
 * Instance UID), from which its group, element, VR code and description are found. The entries are
 * read from ddict.txt beside this class; addEntry adds more at run time.
 *
 * VR codes: 0 UN, 1 UL, 2 UI, 3 US, 4 AE, 5 AT, 6 LO, 7 SH, 8 OB, 9 CS, 10 SQ, 11 DA, 12 TM, 13 ST,
 * 14 PN, 15 IS, 16 DS, 17 AS, 18 LT, 19 SL, 20 FD, 21 US_SS, 22 OW_OB, 23 SS, 24 OW, 25 NONE, 26 FL,
 * 27 UT, 28 DT, 29 OF.
 */
public class DDict {

   /**
    * Key of the entry returned for tags that are not in the dictionary.
    */
   static final int UNDEFINED = 1189;

   private static final String[] TYPE_NAMES = { "UN", "UL", "UI", "US", "AE", "AT", "LO", "SH",
         "OB", "CS", "SQ", "DA", "TM", "ST", "PN", "IS", "DS", "AS", "LT", "SL", "FD", "US_SS",
         "OW_OB", "SS", "OW", "NONE", "FL", "UT", "DT", "OF" };

   // VRs newer than this dictionary's codes; their values are kept as bytes
   private static final String[] UNKNOWN_VRS = { "OD", "OL", "OV", "SV", "UV", "UC", "UR" };

   /**
    * Sorted by key so lastKey gives the highest key for addEntry and entries enumerate in key
    * order.
    */
   private static final TreeMap entries = new TreeMap();   // Integer key -> DDictEntry
   /**
    * Packs group into the high 16 bits, e.g. (0010,0010) gives 0x00100010.
    */
   private static final Map keys = new HashMap();          // Integer (group << 16 | element) -> Integer key

   static {
      InputStream in = DDict.class.getResourceAsStream("ddict.txt");
      if (in == null)
         throw new IllegalStateException("Data dictionary ddict.txt not found beside DDict");
      try {
         BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
         for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            if (line.startsWith("#") || line.length() == 0)
               continue;
            // Each line needs six tab-separated fields: key, hex group, hex element, VR name,
            // description, VM.
            String[] fields = line.split("\t");
            put(Integer.parseInt(fields[0]), new DDictEntry(Integer.parseInt(fields[1], 16),
                  Integer.parseInt(fields[2], 16), typeCode(fields[3]), fields[4], fields[5]));
         }
         reader.close();
      } catch (IOException e) {
         // Thrown from the static initializer, so DDict fails to load.
         throw new IllegalStateException("Data dictionary ddict.txt unreadable: " + e);
      }
   }

   private DDict() {
   }

   private static void put(int key, DDictEntry entry) {
      entries.put(new Integer(key), entry);
      // The Undefined entry is left out of the tag map, so lookups of unknown tags fall back to it
      // instead of finding it.
      if (key != UNDEFINED)
         keys.put(new Integer((entry.getGroup() << 16) | entry.getElement()), new Integer(key));
   }

   private static int typeCode(String name) {
      for (int i = 0; i < TYPE_NAMES.length; i++)
         if (TYPE_NAMES[i].equals(name))
            return i;
      // An unknown VR name in the file becomes 0 (UN).
      return 0;
   }

   private static synchronized DDictEntry entry(int tag) {
      DDictEntry e = (DDictEntry) entries.get(new Integer(tag));
      // An unknown key falls back to the Undefined entry, which ddict.txt must hold.
      return (e != null) ? e : (DDictEntry) entries.get(new Integer(UNDEFINED));
   }

   /**
    * Finds the key of a tag. Groups 50xx, 60xx and 7Fxx repeat the entries of 5000, 6000 and 7F00.
    *
    * @return the key, or 1189 (Undefined) for a tag that is not in the dictionary
    */
   public static synchronized int lookupDDict(int group, int element) {
      Integer key = (Integer) keys.get(new Integer((group << 16) | element));
      // Only even, repeating groups fold onto their base group, e.g. (6002,3000) is looked up as
      // (6000,3000); odd groups are private.
      if (key == null && (group & 1) == 0
            && ((group & 0xFF00) == 0x5000 || (group & 0xFF00) == 0x6000 || (group & 0xFF00) == 0x7F00))
         key = (Integer) keys.get(new Integer(((group & 0xFF00) << 16) | element));
      return (key != null) ? key.intValue() : UNDEFINED;
   }

   public static int getGroup(int tag) {
      return entry(tag).getGroup();
   }

   public static int getElement(int tag) {
      return entry(tag).getElement();
   }

   /**
    * @return the description, "Undefined" for an unknown key
    */
   public static String getDescription(int tag) {
      return entry(tag).getDescription();
   }

   /**
    * @return the VR code of the entry with this key
    */
   public static int getTypeCode(int tag) {
      return entry(tag).getType();
   }

   /**
    * @return the VR code of the tag, 0 (UN) for a tag that is not in the dictionary
    */
   public static int getTypeCode(int group, int element) {
      return getTypeCode(lookupDDict(group, element));
   }

   /**
    * @param vr the two letters of an explicit VR
    * @return its VR code
    * @throws DicomException if the letters are no VR
    */
   public static int getTypeCode(String vr) throws DicomException {
      for (int i = 0; i < TYPE_NAMES.length; i++)
         if (TYPE_NAMES[i].equals(vr) && vr.length() == 2 && i != 25)
            return i;
      // Newer VRs map to UN so their values are kept as bytes.
      for (int i = 0; i < UNKNOWN_VRS.length; i++)
         if (UNKNOWN_VRS[i].equals(vr))
            return 0;
      throw new DicomException("Unknown VR: " + vr);
   }

   /**
    * @param type VR code
    * @return its name, e.g. "US" or "US_SS"
    * @throws IllegalArgumentException for a code that is no VR code
    */
   public static String getTypeName(int type) {
      if (type < 0 || type >= TYPE_NAMES.length)
         throw new IllegalArgumentException("Unknown VR code: " + type);
      return TYPE_NAMES[type];
   }

   /**
    * @return the name of the VR of the entry with this key
    */
   public static String getTypeCodeName(int tag) {
      return getTypeName(getTypeCode(tag));
   }

   /**
    * @param type VR code
    * @return the size in bytes of one value of a fixed size VR, 0 for a VR of variable size
    */
   public static int getTypeFixed(int type) {
      switch (type) {
         case 3:  // US
         case 21: // US_SS
         case 23: // SS
            return 2;
         case 1:  // UL
         case 5:  // AT
         // AS values always have four characters, e.g. 045Y.
         case 17: // AS
         case 19: // SL
         case 26: // FL
            return 4;
         case 20: // FD
            return 8;
         default:
            return 0;
      }
   }

   /**
    * Adds an entry, for instance for a private tag. A tag that is already in the dictionary keeps
    * its entry.
    *
    * @return the key of the tag
    * @throws DicomException if the entry has no valid VR code
    */
   public static synchronized int addEntry(DDictEntry entry) throws DicomException {
      if (entry.getType() < 0 || entry.getType() >= TYPE_NAMES.length)
         throw new DicomException(entry.getGroup(), entry.getElement(), "Unknown VR code: "
               + entry.getType());
      int key = lookupDDict(entry.getGroup(), entry.getElement());
      // A repeating-group match returns the base entry; only an exact group and element counts as
      // present, so (6002,3000) gets its own key.
      if (key != UNDEFINED && getGroup(key) == entry.getGroup() && getElement(key) == entry.getElement())
         return key;
      // New keys follow the highest key, so a key is never reused.
      key = ((Integer) entries.lastKey()).intValue() + 1;
      put(key, entry);
      return key;
   }

   /**
    * @return all entries in the order of their keys
    */
   public static synchronized Enumeration ddictEntries() {
      // A copy, so a later addEntry does not disturb an enumeration in progress.
      return java.util.Collections.enumeration(new java.util.ArrayList(entries.values()));
   }
}
