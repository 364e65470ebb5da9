/*
 * Callback turning an opened series image source into the task's result.
 */
package MelvaVo;

import com.syrobex.lib.waveletclient.imagesource.SeriesImageSource;

public interface SeriesImageProcessor {

   Object process(SeriesImageSource image);

}
