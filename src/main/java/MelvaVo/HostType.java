/*
 * Kinds of host, each carrying the display name that toString returns.
 */
package MelvaVo;

import java.util.HashMap;
import java.util.Map;

public enum HostType {
  J2C_HOST("WaveletHost"),
  VRS_HOST("VrsHost"),
  PROXY_HOST("ProxyHost");

  private static final Map HOSTS_BY_NAME;
  static {
    HOSTS_BY_NAME = new HashMap();
    HOSTS_BY_NAME.put(J2C_HOST.toString(), J2C_HOST);
    HOSTS_BY_NAME.put(PROXY_HOST.toString(), PROXY_HOST);
    HOSTS_BY_NAME.put(VRS_HOST.toString(), VRS_HOST);
  }

  /**
   * The lookup is keyed by display name: getEnum("VrsHost") gives VRS_HOST, while
   * getEnum("VRS_HOST") or any unknown name gives null.
   */
  public static HostType getEnum(String name) {
    return (HostType) HOSTS_BY_NAME.get(name);
  }

  private final String displayName;

  private HostType(String displayName) {
    this.displayName = displayName;
  }

  @Override
  public String toString() {
    return displayName;
  }
}
