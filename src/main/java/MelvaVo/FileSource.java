/*
 * Search model over a single file: each createReader or createWriter call builds a new
 * DicomDirSeriesSource or DicomDirSeriesMoverClient on that same file.
 */
package MelvaVo;

import java.io.File;

public class FileSource extends SearchModel
{
   private File file;

   public FileSource(final String name, final File file)
   {
      super(name);
      this.file = file;
   }

   @Override
   public TransferQueue createReader()
   {
      return new DicomDirSeriesSource(this.file);
   }

   @Override
   public SeriesLocationTask createWriter()
   {
      return new DicomDirSeriesMoverClient(this.file);
   }
}
