/*
 * Loads one series as a cancellable task: it looks up where the series is stored, opens an image
 * source on that host with a compression target, and passes the opened source to a processor whose
 * result call returns. A lock guards a cancelled flag and the step now in progress, so cancel sets
 * the flag and cancels that step, and each step checks the flag before it starts. Once the source
 * is open, a cancel closes it.
 */
package MelvaVo;

import com.syrobex.lib.waveletclient.WaveletConnectionParameters;
import com.syrobex.lib.waveletclient.imagesource.CompressionRatioCalculator;
import com.syrobex.lib.waveletclient.imagesource.CompressionRatioCalculators;
import com.syrobex.lib.waveletclient.imagesource.SeriesImageSource;
import com.syrobex.lib.waveletclient.imagesource.WaveletSeriesImageSource;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.tools.lib.concurrent.CancellableCallable;

import java.util.concurrent.CancellationException;

public class SeriesImageLoader implements CancellableCallable {

   /**
    * Returns the source unchanged; the two-argument create uses it.
    */
   private static SeriesImageProcessor identityProcessor =
      new SeriesImageProcessor() {
         @Override
         public SeriesImageSource process(final SeriesImageSource image) {
            return image;
         }
      };

   private static final long TARGET_COMPRESSED_SIZE = 20000;

   private final SessionSeries series;
   private final ConnectionParamsProvider parametersFactory;
   private final SeriesImageProcessor processor;
   private final Object lock = new Object();
   /**
    * Holds a placeholder until the first step is registered, so a cancel before call starts only
    * sets the flag.
    */
   private Cancellable currentCancellable = Cancellable.NULL_INSTANCE;
   private boolean cancelled = false;

   public static SeriesImageLoader create(final SessionSeries series, final ConnectionParamsProvider parametersFactory) {
      return create(series, parametersFactory, identityProcessor);
   }

   public static SeriesImageLoader create(final SessionSeries series, final ConnectionParamsProvider parametersFactory, final SeriesImageProcessor processor) {
      return new SeriesImageLoader(series, parametersFactory, processor);
   }

   private SeriesImageLoader(final SessionSeries series, final ConnectionParamsProvider parametersFactory, final SeriesImageProcessor processor) {
      this.series = series;
      this.parametersFactory = parametersFactory;
      this.processor = processor;
   }

   @Override
   public Object call() throws Exception {
      throwIfCancelled();
      final PacsSeriesLocation location = fetchSeriesData(series);
      throwIfCancelled();
      final WaveletConnectionParameters parameters = parametersFactory.getConnectionParameters(location.getHost());

      final SeriesImageSource image = new WaveletSeriesImageSource(series.getSeriesUid(), parameters);
      image.initialize(compressionCalculator());
      // initialize runs outside the lock, so a cancel during it only reached the lookup task;
      // rechecking the flag here closes the new source instead of returning it.
      synchronized (lock) {
         currentCancellable = closeOnCancel(image);
         if (cancelled) {
            currentCancellable.cancel();
            throw new CancellationException();
         }
      }
      // Runs outside the lock; a cancel during processing closes the image source through the
      // current cancellable.
      return processor.process(image);
   }

   private static CompressionRatioCalculator compressionCalculator() {
      return CompressionRatioCalculators.createForTargetCompressedSize(TARGET_COMPRESSED_SIZE);
   }

   private static Cancellable closeOnCancel(final SeriesImageSource image) {
      return new Cancellable() {
         @Override
         public void cancel() {
            image.close();
         }
      };
   }

   /**
    * Registers the lookup task as current before running it, so a cancel during the lookup cancels
    * that task; setCurrentCancellable throws if a cancel already happened.
    */
   private PacsSeriesLocation fetchSeriesData(final SessionSeries series) throws Exception {
      final CancellableCallable cancellable = SeriesLocationTasks.createSeriesLocationTask(series);
      setCurrentCancellable(cancellable);
      return SeriesLocationTasks.getOnlineSeries(series, cancellable);
   }

   private void setCurrentCancellable(final Cancellable cancellable) {
      synchronized (lock) {
         throwIfCancelled();
         currentCancellable = cancellable;
      }
   }

   @Override
   public void cancel() {
      // The flag is set and the current step cancelled under one lock, so call cannot swap in a
      // new step between the two.
      synchronized (lock) {
         cancelled = true;
         currentCancellable.cancel();
      }
   }

   private void throwIfCancelled() {
      synchronized (lock) {
         if (cancelled) {
            throw new CancellationException();
         }
      }
   }
}
