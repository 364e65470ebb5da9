package MelvaVo;

/**
 * Checks whether a host answers at a port, with or without SSL.
 */
public interface ValueValidator2 {
    boolean isValid(String host, int port, boolean useSsl);
}
