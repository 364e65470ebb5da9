/*
 * Links image events of one series to its ImageLoader: on each view event it asks the loader
 * whether to apply the update, passing whether the event reports QUALITY_REACHED, and if so
 * forwards the series' dataset to the viewers. The error and viewing callbacks do nothing.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;

import javax.swing.SwingUtilities;

public class ImageLoadListener implements ImageEventDispatcherListener {
   public final ImageSeries imageSeries;
   public final ImageLoader loader;
   public ImageLoadListener(ImageLoader loader, ImageSeries imageSeries) {
      this.loader = loader;
      this.imageSeries = imageSeries;
   }
   @Override
   public void onViewEvent(ImageEvent event) {
      if (loader.applyIfNeeded(imageSeries, event.getAction() == ImageUpdateReason.QUALITY_REACHED)) {
         // refresh the viewers on the event dispatch thread
         SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
               ImageLoader.forwardSeries(loader, imageSeries.getDataset());
            }
         });
      }
   }
   @Override
   public void onError(Throwable cause) {
   }
   @Override
   public void areAllImagesViewed() {
   }
   @Override
   public void isImageComplete(ImageId id) {
   }
   @Override
   public void isViewed() {
   }
}
