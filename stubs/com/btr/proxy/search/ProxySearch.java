/*
 * Replacement for proxy-vole's old package com.btr.proxy (not served on Maven Central): finds the
 * proxy settings with the strategies added, in their order, and gives a ProxySelector for the
 * first strategy that finds any. JAVA reads the http(s).proxyHost/-Port and http.nonProxyHosts
 * system properties; ENV_VAR reads http_proxy, https_proxy and no_proxy; OS_DEFAULT, BROWSER and
 * IE have no settings to read here. When no strategy finds a proxy, connections go direct.
 */
package com.btr.proxy.search;

import com.btr.proxy.util.Logger;
import com.btr.proxy.util.Logger.LogLevel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProxySearch
{
	public enum Strategy
	{
		JAVA, OS_DEFAULT, BROWSER, IE, ENV_VAR
	}

	private final List<Strategy> mStrategies = new ArrayList<Strategy>();

	public void addStrategy(Strategy strategy)
	{
		mStrategies.add(strategy);
	}

	/**
	 * @return the selector of the first strategy that finds a proxy, or a direct one if none does
	 */
	public ProxySelector getProxySelector()
	{
		for (Strategy strategy : mStrategies)
		{
			ProxySelector selector = find(strategy);
			Logger.log(ProxySearch.class, LogLevel.TRACE, "Strategy {0} found {1}", strategy, selector);
			if (selector != null)
			{
				return selector;
			}
		}
		// Gives a direct selector when no strategy finds a proxy, where proxy-vole's
		// getProxySelector returns null.
		return fixed(null, null, null, ",");
	}

	private static ProxySelector find(Strategy strategy)
	{
		switch (strategy)
		{
			case JAVA:
				return found(proxy(System.getProperty("http.proxyHost"), System.getProperty("http.proxyPort")),
					proxy(System.getProperty("https.proxyHost"), System.getProperty("https.proxyPort")),
					System.getProperty("http.nonProxyHosts"), "\\|");
			case ENV_VAR:
				return found(proxy(System.getenv("http_proxy")), proxy(System.getenv("https_proxy")),
					System.getenv("no_proxy"), ",");
			// OS_DEFAULT, BROWSER and IE always find nothing here, while proxy-vole reads desktop
			// and browser settings for them.
			default:
				return null;
		}
	}

	private static ProxySelector found(Proxy http, Proxy https, String noProxy, String separator)
	{
		return http == null && https == null ? null : fixed(http, https, noProxy, separator);
	}

	private static Proxy proxy(String host, String port)
	{
		if (host == null || host.trim().length() == 0)
		{
			return null;
		}
		int portNumber = port == null ? 80 : Integer.parseInt(port.trim());
		return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host.trim(), portNumber));
	}

	/** Parses "http://host:port/" or "host:port". */
	private static Proxy proxy(String url)
	{
		if (url == null || url.trim().length() == 0)
		{
			return null;
		}
		String text = url.trim();
		URI uri = URI.create(text.contains("://") ? text : "http://" + text);
		return proxy(uri.getHost(), uri.getPort() < 0 ? null : String.valueOf(uri.getPort()));
	}

	private static ProxySelector fixed(Proxy http, Proxy https, String noProxy, String separator)
	{
		final Map<String, Proxy> byScheme = new HashMap<String, Proxy>();
		byScheme.put("http", http != null ? http : https);
		byScheme.put("https", https != null ? https : http);
		final List<String> bypass = new ArrayList<String>();
		if (noProxy != null)
		{
			for (String host : noProxy.split(separator))
			{
				if (host.trim().length() > 0)
				{
					bypass.add(host.trim().toLowerCase());
				}
			}
		}
		return new ProxySelector()
		{
			@Override
			public List<Proxy> select(URI uri)
			{
				Proxy proxy = byScheme.get(uri.getScheme() == null ? "" : uri.getScheme().toLowerCase());
				String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase();
				for (String pattern : bypass)
				{
					String suffix = pattern.replace("*", "");
					if (host.equals(pattern) || (suffix.length() > 0 && host.endsWith(suffix)))
					{
						proxy = null;
					}
				}
				return Collections.singletonList(proxy == null ? Proxy.NO_PROXY : proxy);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e)
			{
				Logger.log(ProxySearch.class, LogLevel.WARNING, "Connection to proxy {0} failed for {1}", address, uri);
			}

			@Override
			public String toString()
			{
				return "proxies " + byScheme + ", bypassing " + bypass;
			}
		};
	}
}
