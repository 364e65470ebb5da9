/*
 * Describes a host-checking policy driven by one proxy flag. While the flag is set, matches asks
 * the subclass's verifier whether the context's host is reachable, logs the outcome and records in
 * the target settings whether that series keeps using the proxy. With the flag clear, matches
 * accepts without checking anything. equals and hashCode use only the runtime class and the flag.
 */
package MelvaVo;

import com.syrobex.lib.logging.DebugManager;

public abstract class AbstractHostPolicy implements ComparableViewItem {

  private static final long ONE_WEEK_MILLIS = 7L * 24L * 3600L * 1000L;
  private static final long ONE_WEEK_MILLIS_ALT = 604800000L;
  private static final long FOUR_WEEKS_MILLIS = ONE_WEEK_MILLIS * 4L;
  private static final int TIMEOUT_MILLIS = 2000;

  private final boolean useProxy;

  public AbstractHostPolicy(boolean useProxy) {
    this.useProxy = useProxy;
  }

  public int getTimeout() {
    return TIMEOUT_MILLIS;
  }

  public abstract HostPingVerifier getDescriptor();

  public boolean isUseProxy() {
    return useProxy;
  }

  @Override
  public long getId() {
    // A proxied policy yields one week in milliseconds (604,800,000); any other yields four weeks
    // (2,419,200,000).
    return isUseProxy() ? ONE_WEEK_MILLIS : FOUR_WEEKS_MILLIS;
  }

  @Override
  public boolean isValid() {
    return isUseProxy();
  }

  @Override
  public boolean matches(WaveletProxyHost context, ProxySettings target) {
    // Without a proxy there is nothing to verify, so the policy reports a match and leaves target
    // unchanged.
    if (!isValid()) {
      return true;
    }
    final HostType host = context.getSeriesRef();
    DebugManager.getDefault().printTrace("Verifying " + host + ": " + context.toString());
    boolean reachable = getDescriptor().isValid(context.getSeriesUid(), context.getSeriesNumber(), context.isKeyImage());
    if (reachable) {
      DebugManager.getDefault().printTrace(
          "Host [ " + context.toString() + "] is reachable, promoting " + host + " to direct");
    } else {
      DebugManager.getDefault().printTrace("Host [ " + context.toString() + "] is unreachable, " + host
          + " will keep using proxy");
    }
    // The flag is the inverse of reachability: a reachable host turns the proxy off for this
    // series, and an unreachable one keeps it on.
    target.setUseProxy(context.getSeries(), !reachable);
    return reachable;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // 1231 and 1237 are the values Boolean.hashCode uses, so the result is 1262 for true and 1268
    // for false.
    result = prime * result + (useProxy ? 1231 : 1237);
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Comparing exact classes keeps two different subclasses with the same flag from being equal.
    if (getClass() != obj.getClass()) {
      return false;
    }
    AbstractHostPolicy other = (AbstractHostPolicy) obj;
    if (useProxy != other.useProxy) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + ": UseProxy=" + isUseProxy();
  }
}
