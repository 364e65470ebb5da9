package MelvaVo;

/**
 * Checks whether a host answers at a port, with or without SSL.
 */
public interface HostPingVerifier {
    /**
     * Returns true if the host answered at that port with the given SSL setting.
     */
    boolean isValid(String host, int port, boolean useSsl);
}
