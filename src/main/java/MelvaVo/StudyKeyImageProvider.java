/*
 * Supplies one study's key images to a printable logo image provider. At construction it picks the
 * study's loaded, visible presentation-state series whose header intent matches the key-images
 * type, and later calls index into that list. Count queries for another accession answer zero,
 * while lookups for another accession or an out-of-range index throw. Images are rendered as
 * thumbnails through the given viewing area and delegate.
 */
package MelvaVo;

import DrariNix.Export.PrintableLogoImageProvider;

import com.syrobex.lib.dicomtools.Modality;

import java.awt.Image;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StudyKeyImageProvider extends PrintableLogoImageProvider
{
   private ViewingAreaDelegate viewer;
   private ViewingArea renderer;
   /**
    * Fixed at construction, so series that are loaded or unhidden later are not included.
    */
   private List keyImageSeries;
   public String accessionNumber;

   public static final String INVALID_ACCESSION_MESSAGE = "Invalid Study Accession Number: ";

   public StudyKeyImageProvider(URL URL, SessionStudy study, ViewingAreaDelegate viewer2, ViewingArea renderer2) {
      super(URL);
      viewer = viewer2;
      renderer = renderer2;
      accessionNumber = study.getAccessionNumber();

      keyImageSeries = findKeyImageSeries(study);
   }

   @Override
   public int getKeyImageCount(String accessionNumber2) {
      // Unlike the lookups below, a different accession gives 0 rather than an exception.
      if (!accessionNumber2.equals(accessionNumber)) {
         return 0;
      }
      
      int n = 0;
      
      for (Iterator i = keyImageSeries.iterator(); i.hasNext();) {
         SessionSeries series = (SessionSeries)i.next();
         // Sums the first image series of each key series, e.g. series of 3 and 4 images give 7.
         n += series.getImageSeries(0).getImageCount();
      }

      return n;
   }
   
   @Override
   public int getKeyImageSeriesCount(String accessionNumber2) {
      if (!accessionNumber2.equals(accessionNumber)) {
         return 0;
      }

      return keyImageSeries.size();
   }

   @Override
   public int getImageCountInKeyImageSeries(String accessionNumber2, int seriesNumber) {
      checkAccession(accessionNumber2);
      checkSeriesIndex(seriesNumber);
      SessionSeries series = (SessionSeries)keyImageSeries.get(seriesNumber);
      return series.getImageSeries(0).getImageCount();
   }

   @Override
   public Image getKeyImage(String accessionNumber2, int seriesNumber, int imageNumber, 
         int width, int height) {
      checkAccession(accessionNumber2);
      checkSeriesIndex(seriesNumber);
      SessionSeries series = (SessionSeries)keyImageSeries.get(seriesNumber);
      
      // Valid indices run from 0 to count minus one, e.g. 0 to 4 for five images.
      if (imageNumber < 0 || imageNumber >= series.getImageSeries(0).getImageCount()) {
         throw new IndexOutOfBoundsException("Image Index " + imageNumber + " is out of valid range ( 0 to " +
               (series.getImageSeries(0).getImageCount() - 1) + " )");
      }
      
      return renderKeyImage(series, imageNumber, width, height);
   }
   
   private List findKeyImageSeries(SessionStudy study) {
      List seriesList = new ArrayList();
      
      for(Iterator i = study.getSeries().iterator(); i.hasNext(); ) {
         SessionSeries series = (SessionSeries)i.next();

         boolean keyImageSeries = (series.getModality() == Modality.PR &&
               series.isLoaded() &&
               !series.isHidden());

         if (!keyImageSeries) {
            continue;
         }

         // Series whose header value differs from the key-images type name, or lacks it, are
         // skipped.
         String intent = series.getSeriesHeader()
               .getElementUiString(0, 1403);
         
         if (PresentationSeriesType.IMS_KEY_IMAGES.getName().equals(intent)) {
            seriesList.add(series);
         }
      }
      
      return seriesList;
   }
   
   private Image renderKeyImage(SessionSeries series, int imageNumber, int width, int height) {
      // The cast throws unless the first image series is a KeyImageSeries.
      return ComponentUtilities.createSeriesThumbnail((KeyImageSeries)(series.getImageSeries(0)), renderer, 
            viewer, imageNumber, width, height);
   }
   
   private void checkAccession(String accessionNumber2) {
      if (!accessionNumber2.equals(accessionNumber)) {
         throw new IllegalArgumentException(INVALID_ACCESSION_MESSAGE + accessionNumber2);
      }
   }

   private void checkSeriesIndex(int seriesNumber) {
      // The message shows the valid range, e.g. "( 0 to 2 )" for three series, or "( 0 to -1 )"
      // when there are none.
      if (seriesNumber < 0 || seriesNumber >= keyImageSeries.size()) {
         throw new IndexOutOfBoundsException("Series Index " + seriesNumber + " is out of valid range ( 0 to " +
               (keyImageSeries.size() - 1) + " )");
      }
   }
}
