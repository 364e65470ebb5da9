/*
 * Replacement for the logging hook of proxy-vole's old package com.btr.proxy (not served on
 * Maven Central): messages of the proxy search go to the backend that is set.
 */
package com.btr.proxy.util;

public class Logger
{
	public enum LogLevel
	{
		ERROR, WARNING, INFO, TRACE, DEBUG
	}

	public interface LogBackEnd
	{
		void log(Class clazz, LogLevel level, String message, Object... params);

		boolean isLogginEnabled(LogLevel level);
	}

	private static volatile LogBackEnd sBackend;

	public static void setBackend(LogBackEnd backend)
	{
		sBackend = backend;
	}

	public static void log(Class clazz, LogLevel level, String message, Object... params)
	{
		LogBackEnd backend = sBackend;
		if (backend != null && backend.isLogginEnabled(level))
		{
			backend.log(clazz, level, message, params);
		}
	}
}
