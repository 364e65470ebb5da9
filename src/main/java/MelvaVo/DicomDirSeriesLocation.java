/*
 * Holds a named series location together with a private copy of its file list, which is exposed
 * read-only and summarized by toString.
 */
package MelvaVo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DicomDirSeriesLocation extends SeriesLocation {

   private final List files;

   public DicomDirSeriesLocation(String name, List files) {
      super(name);
      // Copying the list keeps later changes to the caller's list from reaching this location.
      this.files = new ArrayList(files);
   }

   public List getFiles() {
      return Collections.unmodifiableList(this.files);
   }

   @Override
   public String toString() {
      String str = "DicomDirSeriesLocation for " + this.getSeriesUid() + ": ";
      if (this.files.size() < 1) {
         return str + "(no files)";
      } else {
         String firstFile = ((File) this.files.get(0)).toString();
         // Three files give the first file's path followed by "and 2 others".
         int i = this.files.size() - 1;
         return str + firstFile + " and " + i + " others";
      }
   }
}
