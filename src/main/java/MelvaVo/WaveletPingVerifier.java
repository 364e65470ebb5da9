/*
 * Reports whether a wavelet server answers a ping at a host and port within the timeout set at
 * construction. Each call builds new connection parameters with no proxy and points them at the
 * destination. It returns true only when ping returns without throwing; any exception is logged as
 * a trace and gives false.
 */
package MelvaVo;

import com.syrobex.lib.j2cprotocol.J2cProtocolConnectException;
import com.syrobex.lib.j2cprotocol.J2cProtocolTimeoutException;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.waveletclient.ProxyType;
import com.syrobex.lib.waveletclient.WaveletConnectionParameters;
import com.syrobex.lib.waveletclient.WaveletPingTool;

public class WaveletPingVerifier implements HostPingVerifier {
	private final WaveletPingTool tool;

	public WaveletPingVerifier(int timeoutInMs) {
		// One tool, and so one timeout, serves every isValid call on this instance.
		tool = new WaveletPingTool(timeoutInMs, DebugManager.getDefault());
	}

	@Override
	public boolean isValid(String hostname, int port, boolean regionOfInterestSupported) {
		// Only the region-of-interest flag comes from the caller; the other connection values are
		// constants for every ping.
		WaveletConnectionParameters connectionParams = new WaveletConnectionParameters("WaveletPingConnectionVerifier", regionOfInterestSupported, "", 0, 0, ProxyType.NO_PROXY, "WaveletPingConnectionVerifier",
				"bogus");
		connectionParams.setDestinationHost(hostname);
		connectionParams.setDestinationPort(port);
		boolean succeeded = false;
		try {
			tool.ping(connectionParams);
			// Set only after ping returns normally, so any thrown exception leaves it false.
			succeeded = true;
			DebugManager.getDefault().printTrace("Wavelet ping direct to host " + hostname + ", port " + port + " succeeded.");
		} catch (J2cProtocolTimeoutException e) {
			DebugManager.getDefault().printTrace("Wavelet ping direct to host " + hostname + ", port " + port + " failed with exception: " + e.toString());
		} catch (J2cProtocolConnectException e) {
			// Connect failures log only the exception text, without the host and port.
			DebugManager.getDefault().printTrace(e.toString());
		} catch (Exception e) {
			DebugManager.getDefault().printTrace("Wavelet ping direct to host " + hostname + ", port " + port + " failed with exception: " + e.toString());
		}
		return succeeded;
	}

}
