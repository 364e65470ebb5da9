/*
 * Checked exception for configuration problems, offering the four standard Exception constructors
 * for message and cause combinations.
 */
package com.syrobex.lib.controlfile;

/**
 * Signals a configuration problem.
 */
public class ConfigurationException extends Exception
{

	/**
	 * Fixed serial version keeps serialized instances compatible.
	 */
	private static final long serialVersionUID = -512697518882056811L;

	public ConfigurationException()
	{
		super();
	}

	public ConfigurationException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public ConfigurationException(String message)
	{
		super(message);
	}

	public ConfigurationException(Throwable cause)
	{
		super(cause);
	}

}
