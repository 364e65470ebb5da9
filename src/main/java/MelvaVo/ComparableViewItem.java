/*
 * Declares view items with an id, a validity check, host matching against proxy settings and a
 * descriptor, and redeclares equals.
 */
package MelvaVo;

public interface ComparableViewItem {

   public long getId();

   public boolean isValid();

   public boolean matches(WaveletProxyHost f, ProxySettings settings);

   public HostPingVerifier getDescriptor();

   @Override
   boolean equals(Object obj);

}
