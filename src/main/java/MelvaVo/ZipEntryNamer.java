package MelvaVo;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Names the zip entries of files: the file's own name, numbered when an earlier file already took
 * it ("app.log", then "app-1.log"), since a zip holds each entry name once.
 */
public class ZipEntryNamer
{
   private final Set usedNames = new HashSet();

   public String entryNameFor(File file)
   {
      String name = file.getName();
      int dot = name.lastIndexOf('.');
      // A leading dot is not an extension: ".profile" gets base ".profile" and number
      // ".profile-1".
      String base = dot > 0 ? name.substring(0, dot) : name;
      String extension = dot > 0 ? name.substring(dot) : "";
      String entry = name;
      // Set.add is false for a taken name, so numbering goes on until a free one is found. Names
      // are compared case-sensitively.
      for (int i = 1; !usedNames.add(entry); i++)
      {
         entry = base + "-" + i + extension;
      }
      return entry;
   }
}
