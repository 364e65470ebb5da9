/*
 * Adapts a SeriesEntry to MinimalSeriesHeader. The patient name, study and series dates and the
 * series number are read once at construction. getElementValue() answers from these fields or from
 * attributes of the entry and its source, chosen by the group argument. Codes not listed return
 * null, and the first argument is not used.
 */
package MelvaVo;

import StringUtilities.StringJoin;

import com.garberex.dicom.Person;
import com.syrobex.datamodels.dicom.SeriesType;
import com.syrobex.lib.j2cprotocol.XmlSeriesHeaderUtils;

public class SeriesHeaderElements extends MinimalSeriesHeader
{
   private SeriesEntry header;
   private final Person patientName;
   private final String studyDate;
   private final String seriesDate;
   private final Integer seriesNumber;

   public SeriesHeaderElements(SeriesEntry header)
   {
      this.header = header;
      // A missing PName attribute reaches split() as null.
      patientName = parsePersonName((String) this.header.getAttribute("PName"));
      studyDate = (String) header.getSource().getAttribute("StuDate");
      seriesDate = (String) this.header.getAttribute("SerDate");
      seriesNumber = XmlSeriesHeaderUtils.convertStringToInteger((String) this.header
            .getAttribute("SerNum"));
   }

   @Override
   public Object getElementValue(int w, int group)
   {
      switch (group)
      {
         case 0x0051:
            return header.getAttribute("Mod");
         case 0x005F:
            return header.getSource().getAttribute("StuDes");
         case 0x0061:
            return header.getAttribute("SerDes");
         case 0x0094:
            return header.getAttribute("PatID");
         case 0x0040:
            // A date string is split at the first whitespace run. The first token goes to
            // createDDate for one code, and the rest is returned for the matching code: "X Y Z"
            // gives "X" and "Y Z".
            return createDDate(firstToken(studyDate));
         case 0x0041:
            return createDDate(firstToken(seriesDate));
         case 0x0046:
            return restAfterFirstToken(studyDate);
         case 0x0047:
            return restAfterFirstToken(seriesDate);
         case 0x0093:
            return patientName;
         case 0x004D:
            return header.getSource().getAttribute("AccNum");
         case 0x01A9:
            return header.getSource().getAttribute("StuInsUID");
         case 0x01AA:
            return header.getAttribute("SerInsUID");
         case 0x01AC:
            return seriesNumber;
      }
      return null;
   }

   public SeriesEntry getHeader()
   {
      return header;
   }

   /**
    * "Last, First Middle" becomes "Last^First^Middle". With no comma, the whole trimmed string is
    * the last name. The limit of 2 keeps any later commas in the given-name part.
    */
   public static Person parsePersonName(String name)
   {
      String[] bits = name.split(",", 2);
      String last = bits[0].trim();
      if (bits.length < 2)
         return new Person(last);
      String[] firstBits = bits[1].trim().split("\\s+");
      return new Person(last + "^" + StringJoin.arrayJoin(firstBits, "^"));
   }

   private static String firstToken(String string)
   {
      String[] dateBits = string.split("\\s+", 2);
      return dateBits[0];
   }

   private String restAfterFirstToken(String string)
   {
      String[] dateBits = string.split("\\s+", 2);
      // A single-token value returns an empty string, not null.
      if (dateBits.length < 2)
         return "";
      return dateBits[1];
   }

   @Override
   public int getNumberOfImages()
   {
      return header.getImageCount();
   }

   @Override
   public SeriesType getSeriesType()
   {
      // The type is resolved by the inherited helper from the raw SeriesType attribute.
      return resolveSeriesType(this, (String) header.getAttribute("SeriesType"));
   }
}
