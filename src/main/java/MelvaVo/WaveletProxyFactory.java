/*
 * Creates image sources for requests, and proxy connections for a given proxy type.
 */
package MelvaVo;

import com.syrobex.lib.waveletclient.ProxyType;

public interface WaveletProxyFactory
{

	public abstract ImageSource createImageSource(ImageRequest request, boolean flag);

	public abstract ProxyConnection createProxyConnection(ProxyType proxyType);
}
