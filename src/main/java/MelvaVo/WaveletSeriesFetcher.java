/*
 * Fetches the DICOM objects of one series over a wavelet connection. Each call opens a new
 * ProxyClient with the stored parameters, runs a WaveletDicomClient association for the series
 * uid, and returns the supplier list transformed into an ImmutableList. Failures reach the caller
 * as plain Exception, and both clients are closed in the finally block whether or not the fetch
 * succeeds.
 */
package MelvaVo;

import com.google.common.collect.ImmutableList;
import com.syrobex.lib.dicomtools.DicomObjectSupplierListProducerFactory;
import com.syrobex.lib.dicomtools.DicomObjectSuppliers;
import com.syrobex.lib.j2cprotocol.DisconnectMessage;
import com.syrobex.lib.j2cprotocol.J2cProtocolException;
import com.syrobex.lib.logging.Debug;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.waveletclient.PrefixLog;
import com.syrobex.lib.waveletclient.ProxyClient;
import com.syrobex.lib.waveletclient.WaveletConnectionParameters;
import com.syrobex.lib.waveletclient.WaveletDicomClient;

import java.util.List;

public class WaveletSeriesFetcher
{
   private final WaveletConnectionParameters connectionParameters;

   public WaveletSeriesFetcher(WaveletConnectionParameters connectionParameters)
   {
      super();
      this.connectionParameters = connectionParameters;
   }

   public ImmutableList fetchDicomObjects(String seriesUid)
         throws Exception
   {
      ProxyClient messageClient = null;
      WaveletDicomClient waveletClient = null;
      try
      {
         Debug manager = DebugManager.getDefault();
         // Every trace from this fetch is prefixed with the series uid and a colon.
         PrefixLog loggingContext = new PrefixLog(manager, seriesUid + ":");

         loggingContext.trace("Making wavelet connection: " + connectionParameters);
         messageClient = new ProxyClient(connectionParameters);
         messageClient.connect();
         waveletClient = new WaveletDicomClient(messageClient, seriesUid, DicomObjectSupplierListProducerFactory.create());
         waveletClient.setDebug(loggingContext);

         // Runs the association, and the object list and disconnect message are read only after
         // it.
         waveletClient.serviceAssociation();

         List supplierList = waveletClient.getDicomObjectList();
         if (supplierList == null)
         {
            String errorMessage = String.format("Error retrieving DICOM SOP instances for series location [%s]. " +
                  "Obtained null DICOM SOP instance list.", connectionParameters.getDestinationHost());
            throw new Exception(errorMessage);
         }

         // Checked only after a non-null list, so a null list is reported even when the disconnect
         // status is also an error.
         checkDisconnect(waveletClient);
         return ImmutableList.copyOf(DicomObjectSuppliers.transform(supplierList));
      }
      catch (J2cProtocolException e)
      {
         // Only protocol errors are rewrapped, with just the destination host in the message; the
         // Exceptions thrown above pass through unchanged.
         String errorMessage = String.format("Error retrieving DICOM SOP instances for series location [%s]",
               connectionParameters.getDestinationHost());
         throw new Exception(errorMessage);
      }
      finally
      {
         // The wavelet client, built on the message client, is closed first; if connect fails it
         // is still null and only the message client is closed.
         if (waveletClient != null)
         {
            waveletClient.close();
         }
         if (messageClient != null)
         {
            messageClient.close();
         }
      }
   }

   /**
    * A missing disconnect message or a status of 0 counts as success; any other status throws with
    * the message's description.
    */
   private static void checkDisconnect(WaveletDicomClient waveletClient) throws Exception
   {
      DisconnectMessage disconnectMessage = waveletClient.getDisconnectMessage();
      if (disconnectMessage != null)
      {
         long status = disconnectMessage.getStatus();
         if (status != 0)
         {
            String errorMessage = disconnectMessage.getDescription();
            throw new Exception(errorMessage);
         }
      }
   }
}
