package Viewer.Imaging.SliceDisplay;

import com.garberex.dicom.DDict;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * How an overlay shows one DICOM element: the prefix, suffix and units around its value, the
 * printf number format for it and the placeholder for a missing value. The table is read from
 * DicomOverlayElementDisplayProperties.properties beside this class, keyed by "gggg,eeee".
 */
public class DicomOverlayElementDisplayProperties
{
   private static final Properties TABLE = load();

   private final String key;

   private DicomOverlayElementDisplayProperties(String key)
   {
      this.key = key;
   }

   /** The properties of the element (a DDict tag), or null when the table has none. */
   public static DicomOverlayElementDisplayProperties lookup(int elementTag)
   {
      // A negative tag never has properties.
      if (elementTag < 0)
      {
         return null;
      }
      // Four lowercase hex digits each: group 0x28 with element 0x30 gives "0028,0030".
      String key = String.format("%04x,%04x", DDict.getGroup(elementTag), DDict.getElement(elementTag));
      // An element is in the table when any key starts with its prefix and a dot; each lookup
      // scans all keys.
      for (String name : TABLE.stringPropertyNames())
      {
         if (name.startsWith(key + "."))
         {
            return new DicomOverlayElementDisplayProperties(key);
         }
      }
      return null;
   }

   public String getPrefix()
   {
      return get("prefix");
   }

   public String getSuffix()
   {
      return get("suffix");
   }

   public String getUnits()
   {
      return get("units");
   }

   /** The printf format for a numeric value, or null to show the value as it is. */
   public String getNumberFormat()
   {
      // No default here, so null means unset, unlike the other getters, which give "".
      return TABLE.getProperty(key + ".numberFormat");
   }

   public String getPlaceholderText()
   {
      return get("placeholder");
   }

   private String get(String property)
   {
      return TABLE.getProperty(key + "." + property, "");
   }

   private static Properties load()
   {
      Properties table = new Properties();
      InputStream in = DicomOverlayElementDisplayProperties.class.getResourceAsStream("DicomOverlayElementDisplayProperties.properties");
      // With no resource the table stays empty and every lookup returns null.
      if (in == null)
      {
         return table;
      }
      try
      {
         table.load(in);
         in.close();
      }
      catch (IOException e)
      {
         // Thrown during class initialisation, so the class cannot be used at all afterwards.
         throw new IllegalStateException("Cannot read the overlay element display properties", e);
      }
      return table;
   }
}
