/*
 * Filters and formats debug notes for one component. Each print call checks its key against the
 * accepted set that resetKeys builds from a '|'-separated string. write then stamps the note with
 * the time, the component and, if enabled, the thread name, prints it to the writer chosen once at
 * construction, and passes the same line to DebugManager's global sink. Timers kept by key feed
 * PROFILE notes of elapsed milliseconds.
 */
package com.syrobex.lib.logging;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A debug log of one component: prints the notes whose key is among the accepted keys ("ALL"
 * accepts every key) to stdout or to a file, and to the global sink when one is enabled.
 */
public class Debug
	implements FileLog
{
	public static final String ALL = "ALL";

	private String mComponentName;
	private final String mFilename;
	private final PrintWriter mFile;
	private final Set<String> mAcceptedKeys = new HashSet<String>();
	private String mAcceptedKeysString;
	private boolean mPrintThreadId;
	private final Map<String, Long> mTimers = new HashMap<String, Long>();

	public Debug()
	{
		this("UNKNOWN", "stdout", ALL);
	}

	/**
	 * @param a_componentName the name printed with each note
	 * @param a_fileName the file to append to, or "stdout"
	 * @param a_acceptedKeys the keys to print, separated by '|'
	 */
	public Debug(String a_componentName, String a_fileName, String a_acceptedKeys)
	{
		mComponentName = a_componentName;
		mFilename = a_fileName;
		mFile = openFile(a_fileName);
		resetKeys(a_acceptedKeys);
	}

	private static PrintWriter openFile(String a_fileName)
	{
		// A null name or "stdout" gives an autoflushing writer on System.out, and a file is opened
		// for append. If opening fails, the writer falls back to stdout after a note on stderr, so
		// the constructor never throws for a bad path.
		if (a_fileName == null || "stdout".equals(a_fileName))
		{
			return new PrintWriter(System.out, true);
		}
		try
		{
			return new PrintWriter(new FileWriter(a_fileName, true), true);
		}
		catch (IOException e)
		{
			System.err.println("Unable to open debug file '" + a_fileName + "', printing to stdout: " + e);
			return new PrintWriter(System.out, true);
		}
	}

	public synchronized void resetKeys(String a_acceptedKeys)
	{
		mAcceptedKeysString = a_acceptedKeys == null ? "" : a_acceptedKeys;
		mAcceptedKeys.clear();
		// Example: "DEBUG| ERROR |" splits into "DEBUG" and " ERROR ", which are trimmed to
		// {DEBUG, ERROR}. A null or empty string leaves the set empty, so only printAlways,
		// printException and printStackTrace produce output.
		for (String key : mAcceptedKeysString.split("\\|"))
		{
			if (key.trim().length() > 0)
			{
				mAcceptedKeys.add(key.trim());
			}
		}
	}

	public synchronized boolean isKeyAccepted(String a_key)
	{
		// When ALL is in the set, every key passes, whatever the other entries are.
		return mAcceptedKeys.contains(ALL) || mAcceptedKeys.contains(a_key);
	}

	public String getAcceptedKeys()
	{
		return mAcceptedKeysString;
	}

	public String getComponentName()
	{
		return mComponentName;
	}

	public void setComponentName(String a_componentName)
	{
		mComponentName = a_componentName;
	}

	public void setPrintThreadId(boolean a_printThreadId)
	{
		mPrintThreadId = a_printThreadId;
	}

	public String getFilename()
	{
		return mFilename;
	}

	public PrintWriter getFile()
	{
		return mFile;
	}

	public boolean canPrintDebug()
	{
		return isKeyAccepted("DEBUG");
	}

	/**
	 * Prints the note if the key is accepted.
	 *
	 * @return whether the note was printed
	 */
	public boolean print(String a_key, String a_note)
	{
		if (!isKeyAccepted(a_key))
		{
			return false;
		}
		write(a_key, a_note);
		return true;
	}

	private void write(String a_key, String a_note)
	{
		StringBuilder line = new StringBuilder();
		// A new formatter is made on each call because SimpleDateFormat keeps mutable state and
		// write can run on several threads at once.
		line.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
		line.append(" [").append(mComponentName).append("]");
		if (mPrintThreadId)
		{
			line.append(" [").append(Thread.currentThread().getName()).append("]");
		}
		line.append(" ").append(a_key).append(": ").append(a_note);
		String text = line.toString();
		// Locking the writer keeps lines from different threads whole. The global sink is called
		// after the lock is released.
		synchronized (mFile)
		{
			mFile.println(text);
		}
		DebugManager.printToGlobalSink(text);
	}

	public boolean printTrace(String a_note)
	{
		return print("TRACE", a_note);
	}

	public boolean printWarning(String a_note)
	{
		return print("WARNING", a_note);
	}

	public boolean printError(String a_note)
	{
		return print("ERROR", a_note);
	}

	public boolean printDebug(String a_note)
	{
		return print("DEBUG", a_note);
	}

	public boolean printAlways(String a_note)
	{
		// This call and the two exception printers go straight to write, so they print whatever
		// the accepted keys are.
		write("ALWAYS", a_note);
		return true;
	}

	public void printException(String a_label, Throwable a_exception)
	{
		write("ERROR", a_label + "\n" + getStackTrace(a_exception));
	}

	public void printStackTrace(Throwable a_exception)
	{
		write("ERROR", getStackTrace(a_exception));
	}

	public void startTimer(String a_key)
	{
		// The map is shared between threads, so every access locks it. Starting an existing key
		// again overwrites its start time.
		synchronized (mTimers)
		{
			mTimers.put(a_key, System.currentTimeMillis());
		}
	}

	public void startTimer(String a_key, String a_label)
	{
		startTimer(a_key);
		print("PROFILE", a_label);
	}

	public boolean printElapsedTime(String a_key, String a_label)
	{
		Long start;
		synchronized (mTimers)
		{
			start = mTimers.get(a_key);
		}
		// An unknown key returns false without printing. Example: a timer started at 1000 ms and
		// read at 1250 ms prints "label (k: 250 ms)" if PROFILE is accepted.
		if (start == null)
		{
			return false;
		}
		return print("PROFILE", a_label + " (" + a_key + ": " + (System.currentTimeMillis() - start) + " ms)");
	}

	public boolean printElapsedTimeAndRemove(String a_key, String a_label)
	{
		// The timer is removed even when the PROFILE note was filtered out.
		boolean printed = printElapsedTime(a_key, a_label);
		synchronized (mTimers)
		{
			mTimers.remove(a_key);
		}
		return printed;
	}

	public void close()
	{
		mFile.flush();
		// Only a file writer is closed. The stdout writer is just flushed, so System.out stays
		// open.
		if (!"stdout".equals(mFilename) && mFilename != null)
		{
			mFile.close();
		}
	}

	public interface DebugMessageListener {
	    boolean wantMessage();

	    void handleMessage(Entry entry);

	    void errorOccurred();
	}

	/**
	 * One printed note.
	 */
	public static class Entry
	{
		private final long mTime;
		private final String mKey;
		private final String mNote;

		public Entry(long a_time, String a_key, String a_note)
		{
			mTime = a_time;
			mKey = a_key;
			mNote = a_note;
		}

		public long getTime()
		{
			return mTime;
		}

		public String getKey()
		{
			return mKey;
		}

		public String getNote()
		{
			return mNote;
		}
	}

	public static String getStackTrace(Throwable a_exception)
	{
		// A null exception gives an empty string, so printException still prints its label.
		if (a_exception == null)
		{
			return "";
		}
		StringWriter writer = new StringWriter();
		a_exception.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
