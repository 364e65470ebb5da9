package MelvaVo;

import com.syrobex.lib.waveletclient.ProxyType;

/**
 * Where a host's checked reachability is recorded: whether it keeps using the proxy, or which
 * proxy it goes through.
 */
public interface ProxySettings
{
   void setUseProxy(HostKey host, boolean useProxy);

   /**
    * ssl and proxyType describe the proxy that the host goes through.
    */
   void setProxy(String host, int port, boolean ssl, ProxyType proxyType);
}
