package com.syrobex.lib.logging;

import FileUtilities.FileOperations;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Process-wide and per-thread Debug defaults plus an optional shared sink.
 */
public class DebugManager
{
	private DebugManager()
	{
		// hide constructor for utility class
	}
	
	/**
	 * Sets the global default debug handler.
	 * 
	 * This is usually done at program startup time, but components
	 * within the program can set their own handlers if necessary.
	 * 
	 * @param a_debug a debug handler
	 */
	public static void setGlobalDefault(Debug a_debug)
	{
		// Null is accepted, after which getGlobalDefault and the fallback of getDefault return
		// null.
		mGlobalDefault = a_debug;
	}
	
	/**
	 * Returns the current global default debug handler.
	 * 
	 * Will return an instance of Debug that prints to stdout
	 * if a debug handler hasn't been set using setGlobalDefault().
	 * 
	 * @return the current default debug handler
	 */
	public static Debug getGlobalDefault()
	{
		return mGlobalDefault;
	}
	
	/**
	 * Closes and (effectively)removes the global default debug handler.
	 * 
	 * Ring buffer contents will not be handled in any way. Callers should
	 * either make sure they're properly handled, or instances created.
	 */
	public static void closeGlobalDefault()
	{
		// Throws NullPointerException if already closed or set to null.
		mGlobalDefault.close();
		mGlobalDefault = null;
	}
	
	/**
	 * Sets the default debug handler for the current thread.
	 * 
	 * WARNING: Since threads may be reused, callers should reset
	 * this back to null when they finish as to avoid leaking
	 * debug objects. Note that closing the debug objects will
	 * (eventually) lead to errors.
	 * 
	 * @param a_debug a debug handler
	 */
	public static void setDefault(Debug a_debug)
	{
		mThreadDefault.set(a_debug);
	}
	
	/**
	 * Closes and (effectively)removes the thread local debug handler.
	 * 
	 * Ring buffer contents will not be handled in any way. Callers should
	 * either make sure they're properly handled, or instances created.
	 */
	public static void closeDefault()
	{
		Debug debug = mThreadDefault.get();
		
		if (debug != null)
		{
			debug.close();
			mThreadDefault.set(null);
		}
	}
	
	/**
	 * Returns the default debug handler.
	 * 
	 * <p>Prefers a per thread debug handler, then falls back
	 * to the global default debug handler.</p>
	 * 
	 * @return the default debug handler for a given thread
	 */
	public static Debug getDefault()
	{
		return getDefault(null);
	}
	
	/**
	 * Returns either the thread specific or global debug handler.
	 * 
	 * <p>Prefers a per thread debug handler, then the provided
	 * a_default debug handler, then falls back to the global default
	 * debug handler.</p>
	 * 
	 * @param a_default another debug handler
	 * @return either the thread specific or global debug handler
	 */
	public static Debug getDefault(Debug a_default)
	{
		// Order is thread-local first, then the argument, then the global default, which may be
		// null.
		Debug ret = mThreadDefault.get();
		
		if (ret != null)
		{
			return ret;
		}
		
		if (a_default != null)
		{
			return a_default;
		}
		
		return getGlobalDefault();
	}
	
	/**
	 * Checks if the calling thread has a specified Debug object.
	 * 
	 * @return true if the calling thread has a specified Debug object
	 */
	public static boolean isDefaultSet()
	{
		return mThreadDefault.get() != null;
	}
	
	/**
	 * Enables the global, that is, thread-agnostic log sink.
	 * 
	 * @param a_fileName the name of the file. Specify "stdout" to write to
	 *                   the standard output
	 * @throws IOException if the global sink couldn't be established
	 */
	public static void enableGlobalSink(String a_fileName) throws IOException
	{
		PrintWriter pw = newPrintWriter(a_fileName);
		
		changeGlobalSink(pw);
	}
	
	private static PrintWriter newPrintWriter(String a_fileName) throws IOException
	{
		// The stdout writer flushes each line, as the file writer below does; closing it only
		// flushes, so the standard output stays open, as Debug.close leaves it.
		if ("stdout".equals(a_fileName))
		{
			return new PrintWriter(System.out, true)
			{
				@Override
				public void close()
				{
					flush();
				}
			};
		}

		final File file = new File(a_fileName);
		final File directory = file.getParentFile();
		
		if (directory != null)
		{
			// Failing to create the parent directory aborts before any existing sink is replaced.
			if (!FileOperations.createDirectory(directory))
			{
				throw new IOException("Unable to create directory for file '" + a_fileName + "'");
			}
		}
		
		// Appends to an existing file instead of truncating it.
		FileWriter fw = new FileWriter(file, true);

		return new PrintWriter(fw, true);
	}
	
	/**
	 * Disables the global, that is, thread-agnostic log sink.
	 */
	public static void disableGlobalSink()
	{
		changeGlobalSink(null);
	}
	
	private static void changeGlobalSink(PrintWriter a_sink)
	{
		// The swap is atomic, so only one caller closes a given old writer.
		PrintWriter oldSink = mGlobalSink.getAndSet(a_sink);
		
		if (oldSink != null)
		{
			oldSink.close();
		}
	}
	
	/**
	 * Returns whether the global, that is, thread-agnostic log sink is enabled.
	 * 
	 * @return whether the global, that is, thread-agnostic log sink is enabled
	 */
	public static boolean isGlobalSinkEnabled()
	{
		return mGlobalSink.get() != null;
	}
	
	/**
	 * Prints a message to the global, that is, thread-agnostic log sink.
	 * 
	 * @param a_message the log entry to be printed to the global log sink
	 */
	public static void printToGlobalSink(String a_message)
	{
		// Read once so a concurrent disable cannot null the sink between the check and the print.
		PrintWriter globalSink = mGlobalSink.get();
		
		if (globalSink != null)
		{
			globalSink.println(a_message);
		}
	}
	
	/**
	 * Enables the per thread ring buffer.
	 */
	public static void enableRingBuffer()
	{
		mIsRingBufferEnabled = true;
	}
	
	/**
	 * Disables the per thread ring buffer.
	 */
	public static void disableRingBuffer()
	{
		mIsRingBufferEnabled = false;
	}
	
	/**
	 * Checks if the per thread ring buffer is enabled?
	 * 
	 * @return true if the ring buffer is enabled, false otherwise
	 */
	public static boolean isRingBufferEnabled()
	{
		return mIsRingBufferEnabled;
	}
	
	/**
	 * Initial default prints all keys to stdout under the component name UNKNOWN.
	 */
	private static Debug mGlobalDefault = new Debug("UNKNOWN", "stdout", "ALL");
	private static ThreadLocal<Debug> mThreadDefault = new ThreadLocal<Debug>(); // null by default
	private static AtomicReference<PrintWriter> mGlobalSink = new AtomicReference<PrintWriter>(); // null by default
	/**
	 * Volatile so a change is seen by all threads without locking.
	 */
	private static volatile boolean mIsRingBufferEnabled = false;
}
