package com.syrobex.lib.logging;

/**
 * A Log written to a named file.
 */
public interface FileLog
	extends Log
{
	/**
	 * Returns the filename backing the log.
	 * 
	 * @return the filename backing the log
	 */
	public String getFilename();
	
    /**
     * Close the log.
     */
	public void close();
}
