/*
 * Loads the DICOM objects of one series header from a wavelet server in a single static call. It
 * looks up the connection parameters for the location's host, connects a ProxyClient, and runs one
 * association through a WaveletDicomClient for the series UID and session. The list is returned
 * only when it is non-null and any disconnect message has status 0; otherwise a
 * J2cProtocolException is thrown. Both clients are closed in the finally block whether the load
 * succeeds or fails.
 */
package MelvaVo;

import com.syrobex.lib.j2cprotocol.DisconnectMessage;
import com.syrobex.lib.j2cprotocol.J2cProtocolException;
import com.syrobex.lib.waveletclient.AbstractWaveletClient;
import com.syrobex.lib.waveletclient.ProxyClient;
import com.syrobex.lib.waveletclient.WaveletConnectionParameters;
import com.syrobex.lib.waveletclient.WaveletDicomClient;
import com.syrobex.tools.lib.datasupplier.DataSupplierListProducer;

import java.util.List;

/**
 * helper class to communicate with wavelet server to load series header
 */
public class WaveletSeriesLoader {
	/**
	 * loads a list of DicomObject basically all the Attributes needed for
	 * SeriesHeader
	 */
	public static List loadSeriesHeaders(ProtocolRepository protocolRepo,
			PacsSeriesLocation loc, String sessionId, DataSupplierListProducer producer)
			throws J2cProtocolException {
		// The start time is used only for the duration in the trace log.
		long startMs = System.currentTimeMillis();
		WaveletConnectionParameters params = protocolRepo.getConnectionParameters(loc
				.getHost());
		// build the wavelet dicom client to talk to the wavelet server
		ProxyClient client = null;
		WaveletDicomClient waveletClient = null;
		try {
			client = new ProxyClient(params);
			client.connect();

			WaveletConnectionParameters realParams = client
					.getConnectionParameters();
			// The parameters are written back to the repository only when connecting changed the
			// proxy type.
			if (realParams.proxyTypeModified())
				protocolRepo.updateConnectionParameters(realParams);
			waveletClient = new WaveletDicomClient(client,
					loc.getSeriesUid(), sessionId, producer);
			waveletClient.setDebug(AbstractWaveletClient
					.createIdentifiedDebug("WaveletSeriesHeaderLoader"));
			waveletClient.serviceAssociation();

			List objects = waveletClient.getDicomObjectList();
			if (objects == null)
				throw new J2cProtocolException(
						"Failed to read DICOM objects");
			Log.trace(">> Loaded DICOM series header info through "
					+ "WaveletDicomClient: Received " + objects.size()
					+ " DICOM objects. Took: "
					+ (System.currentTimeMillis() - startMs) + " ms" + " for "
					+ loc + " from " + realParams);
			DisconnectMessage dissMsg = waveletClient
					.getDisconnectMessage();
			// A disconnect with a non-zero status fails the load, even though objects were already
			// received.
			if (dissMsg != null && dissMsg.getStatus() != 0)
				throw new J2cProtocolException(dissMsg.getDescription());
			return objects;
		} finally {
			// The null checks cover failures that happen before either client was built.
			if (client != null)
				client.close();
			if (waveletClient != null)
				waveletClient.close();
		}
	}
}
