package com.syrobex.rwl.dictation.transfermanager;

/**
 * This exception is used when a disk operation was unsuccessful (storing or checking).
 */
public class FileAccessException extends Exception
{
	/**
	 * Builds an exception.
	 *
	 * @param p_Message The exception message.
	 * @param p_FilePath The file path of the component throwing the exception.
	 */
	public FileAccessException(final String p_Message, final String p_FilePath)
	{
		// The path is kept apart from the message so callers can read it separately.
		super(p_Message);
		mFilePath = p_FilePath;
	}

	/**
	 * Retrieves the file path of the component throwing the exception.
	 *
	 * @return Returns the file path of the component throwing the exception.
	 */
	public String getFilePath()
	{
		return mFilePath;
	}

	private final String mFilePath;
}
