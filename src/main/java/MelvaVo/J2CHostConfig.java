package MelvaVo;

/**
 * How a wavelet (J2C) image host is reached: through the proxy or, once a direct wavelet ping
 * succeeds, directly.
 */
public class J2CHostConfig extends AbstractHostPolicy {
	public J2CHostConfig(boolean proxy) {
		super(proxy);
	}

	@Override
	public HostPingVerifier getDescriptor() {
		// A new verifier on each call, using the current timeout.
		return new WaveletPingVerifier(getTimeout());
	}
}
