package MelvaVo;

public class VrsHostConfig extends AbstractHostPolicy {
	public VrsHostConfig(boolean proxy) {
		super(proxy);
	}

	@Override
	public ValueValidator2 getDescriptor() {
		return new VrsPingVerifier(getTimeout());
	}
}
