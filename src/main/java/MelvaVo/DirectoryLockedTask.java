/*
 * Wavelet series reader that remembers its WaveletSeriesSource and, for readers created under a
 * directory lock, attaches a CacheUpdater on that directory using the source's cache context.
 */
package MelvaVo;

import FileUtilities.DirectoryLock;

import com.syrobex.lib.j2cprotocol.J2cProtocolException;
import com.syrobex.lib.waveletclient.LogDebugInfo;
import com.syrobex.lib.waveletclient.StreamingImageTaskExecutor;
import com.syrobex.lib.waveletclient.WaveletConnectionParameters;

public class DirectoryLockedTask extends WaveletSeriesReader
{
   public DirectoryLockedTask( WaveletSeriesSource source, WaveletConnectionParameters parameters, String s, SeriesValueProvider seriesValueProvider, LoaderContext loaderContext, LogDebugInfo logDebugInfo, StreamingImageTaskExecutor executor) throws J2cProtocolException {
      super( parameters, s, seriesValueProvider, loaderContext, logDebugInfo, executor);
      // The field is assigned only after the superclass constructor returns.
      outer = source;
   }
   @Override
   public ImageSeries createReader(DirectoryLock lock, int i) {
      ImageSeries reader = super.createReader(lock, i);
      // Without a lock no cache updater is installed, but the reader is still returned.
      if(lock != null)
          CacheUpdater.install(lock.getDirectory(), reader, WaveletSeriesSource.getCacheContext(outer));
      return reader;
   }
   public final WaveletSeriesSource outer;
}
