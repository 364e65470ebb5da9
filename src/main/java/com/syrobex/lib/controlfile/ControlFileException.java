package com.syrobex.lib.controlfile;

/**
 * Thrown when a control file can't be read or lacks a required section or value.
 */
public class ControlFileException extends Exception
{
	/**
	 * Messages from ControlFile name the file, and for a bad line its number.
	 */
	public ControlFileException(String message)
	{
		super(message);
	}

	public ControlFileException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
