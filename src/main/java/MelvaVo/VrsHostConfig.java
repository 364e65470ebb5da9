/*
 * Host policy that passes its proxy flag up and supplies a ping verifier.
 */
package MelvaVo;

public class VrsHostConfig extends AbstractHostPolicy {
	public VrsHostConfig(boolean proxy) {
		super(proxy);
	}

	@Override
	public HostPingVerifier getDescriptor() {
		// Each call builds a new verifier with the current timeout.
		return new VrsPingVerifier(getTimeout());
	}
}
