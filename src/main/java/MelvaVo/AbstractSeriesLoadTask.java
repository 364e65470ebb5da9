/*
 * Holds one series and its matcher factory, and gets the series' transfer queue from a loader set
 * on it or else from the subclass's loadSeries. execute hands the task to the shared thread cache,
 * which runs it as a Runnable.
 */
package MelvaVo;

import com.syrobex.tools.lib.concurrent.CallableUtilities;

/**
 * Task used for loading a series
 */
public abstract class AbstractSeriesLoadTask implements Runnable {

   private final SeriesLocation series;
   private final SeriesMatcherFactory request;
   private ThrowingSupplier loader;

   public AbstractSeriesLoadTask(SeriesLocation series, SeriesMatcherFactory request) {
      this.series = series;
      this.request = request;
   }

   public abstract TransferQueue loadSeries() throws Exception;

   public SeriesLocation getSeries() {
      return series;
   }

   public SeriesMatcherFactory getRequest() {
      return request;
   }

   /**
    * Set a loader to be used to load the series, instead of the loadSeries method.
    */
   public void setLoader(ThrowingSupplier loader) {
      this.loader = loader;
   }

   @Override
   public String toString() {
      return getClass().getName() + " for series " + getSeries();
   }

   public void execute() {
      CallableUtilities.getDefaultThreadCache().execute(this);
   }

   /**
    * A set loader always wins over loadSeries, and exceptions from either pass through unchanged.
    */
   public TransferQueue fetch() throws Exception {
      if(loader != null) {
         return loader.get();
      }
      return loadSeries();
   }

}
