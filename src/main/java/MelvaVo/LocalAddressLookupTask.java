/*
 * Callable that returns this machine's preferred non-loopback address through
 * DicomPreferencePane.getLocalAddress. The stored owner is not used by call.
 */
package MelvaVo;

import java.util.concurrent.Callable;

public class LocalAddressLookupTask implements Callable {
   public final DicomPreferencePane owner;
   public LocalAddressLookupTask(DicomPreferencePane owner) {
      this.owner = owner;
   }
   @Override
   public Object call() throws Exception {
      return DicomPreferencePane.getLocalAddress();
   }
   
}
