package com.syrobex.lib.controlfile;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A control file: sections headed by "[NAME]" holding "key = value" lines. Lines starting with
 * '#' or ';' are comments. Sections and keys keep their file order; a repeated key keeps the
 * last value.
 */
public class ControlFile
{
	private final String mFilename;
	/**
	 * Null unless built from a reader, in which case Read() opens mFilename instead.
	 */
	private Reader mReader;
	private final Map<String, Map<String, String>> mSections = new LinkedHashMap<String, Map<String, String>>();

	/**
	 * @param filename the file that Read() parses
	 */
	public ControlFile(String filename)
	{
		mFilename = filename;
	}

	/**
	 * @param reader the content that Read() parses
	 * @param name the name the content is known by
	 */
	public ControlFile(Reader reader, String name)
	{
		mFilename = name;
		mReader = reader;
	}

	/**
	 * ISO-8859-1 maps every byte to one character, so no input fails to decode.
	 */
	public ControlFile(InputStream input, String name)
	{
		this(new InputStreamReader(input, StandardCharsets.ISO_8859_1), name);
	}

	public String getFilename()
	{
		return mFilename;
	}

	/**
	 * Parses the file or the reader given.
	 *
	 * @throws ControlFileException if it can't be read or a line is neither a section, a value nor
	 *             a comment
	 */
	public void Read() throws ControlFileException
	{
		// The sections are cleared first, so after a failed read they hold only what came before
		// the bad line.
		mSections.clear();
		try
		{
			// A reader given to the constructor is closed at the end too, so it can be read only
			// once.
			BufferedReader reader = new BufferedReader(mReader != null ? mReader : new FileReader(mFilename));
			try
			{
				Map<String, String> section = null;
				int lineNumber = 0;
				for (String line = reader.readLine(); line != null; line = reader.readLine())
				{
					lineNumber++;
					String text = line.trim();
					if (text.length() == 0 || text.startsWith("#") || text.startsWith(";"))
					{
						continue;
					}
					// A line that starts with '[' but doesn't end with ']' falls through and is
					// parsed as a value.
					if (text.startsWith("[") && text.endsWith("]"))
					{
						String name = text.substring(1, text.length() - 1).trim();
						// A repeated section header reopens the existing map, so its keys merge
						// with the earlier ones.
						section = mSections.get(name);
						if (section == null)
						{
							section = new LinkedHashMap<String, String>();
							mSections.put(name, section);
						}
						continue;
					}
					int equals = text.indexOf('=');
					// equals <= 0 rejects both a line with no '=' and one with an empty key. A
					// value line before any section header is also rejected.
					if (equals <= 0 || section == null)
					{
						throw new ControlFileException("Invalid line " + lineNumber + " in " + mFilename + ": " + line);
					}
					// Only the first '=' splits the line, so "a = b = c" gives key "a" and value
					// "b = c".
					section.put(text.substring(0, equals).trim(), text.substring(equals + 1).trim());
				}
			}
			finally
			{
				reader.close();
			}
		}
		catch (IOException e)
		{
			throw new ControlFileException("Unable to read control file " + mFilename, e);
		}
	}

	/**
	 * @return the keys and values of the section in file order, or null if there is no such section
	 */
	public Map GetSection(String section)
	{
		return mSections.get(section);
	}

	/**
	 * This returns the same map as GetSection, because sections already keep file order.
	 */
	public Map GetSectionOrdered(String section)
	{
		return GetSection(section);
	}

	/**
	 * @return the names of the sections starting with the prefix, in file order
	 */
	public Vector GetSectionsStartingWith(String prefix)
	{
		Vector names = new Vector();
		for (Iterator it = mSections.keySet().iterator(); it.hasNext();)
		{
			String name = (String) it.next();
			if (name.startsWith(prefix))
			{
				names.add(name);
			}
		}
		return names;
	}

	public boolean containsKey(String section, String key)
	{
		return GetValue(section, key) != null;
	}

	/**
	 * @return the value, or null if the section or key is missing
	 */
	public String GetValue(String section, String key)
	{
		Map<String, String> values = mSections.get(section);
		return values == null ? null : values.get(key);
	}

	/**
	 * @return the value, or "" if the section or key is missing
	 */
	public String GetStringValue(String section, String key)
	{
		String value = GetValue(section, key);
		return value == null ? "" : value;
	}

	/**
	 * @return the value split at the separator, each part trimmed, or null if it is missing
	 */
	public Vector GetValueArray(String section, String key, String separator)
	{
		String value = GetValue(section, key);
		if (value == null)
		{
			return null;
		}
		Vector parts = new Vector();
		int start = 0;
		// With separator "," the value "a, b,,c" gives "a", "b", "" and "c". There is always at
		// least one part, so "" gives one empty string.
		for (int end = value.indexOf(separator); end >= 0; end = value.indexOf(separator, start))
		{
			parts.add(value.substring(start, end).trim());
			start = end + separator.length();
		}
		parts.add(value.substring(start).trim());
		return parts;
	}

	/**
	 * @throws NumberFormatException if the value is missing or not a number
	 */
	public int GetIntValue(String section, String key)
	{
		// A missing value parses as "", so it throws the same NumberFormatException as a bad
		// number.
		return Integer.parseInt(valueOrEmpty(section, key));
	}

	/**
	 * @throws NumberFormatException if the value is missing or not a number
	 */
	public double GetDoubleValue(String section, String key)
	{
		return Double.parseDouble(valueOrEmpty(section, key));
	}

	/**
	 * Accepts true/false, yes/no and 1/0 in any case.
	 *
	 * @throws NumberFormatException if the value is missing or not one of these
	 */
	public boolean GetBooleanValue(String section, String key)
	{
		String value = valueOrEmpty(section, key).toLowerCase();
		if (value.equals("true") || value.equals("yes") || value.equals("1"))
		{
			return true;
		}
		if (value.equals("false") || value.equals("no") || value.equals("0"))
		{
			return false;
		}
		throw new NumberFormatException("Not a boolean value for " + key + " in [" + section + "]: '" + value + "'");
	}

	private String valueOrEmpty(String section, String key)
	{
		String value = GetValue(section, key);
		return value == null ? "" : value;
	}

	/**
	 * @return the value, or the default if it is missing or not a number
	 */
	public int getInt(String section, String key, int defaultValue)
	{
		try
		{
			return GetIntValue(section, key);
		}
		catch (NumberFormatException e)
		{
			// Missing and malformed values both fall back to the default, and there is no way to
			// tell them apart.
			return defaultValue;
		}
	}

	/**
	 * @return the value, or false if it is missing or not a boolean; see requireBoolean
	 */
	public boolean getBoolean(String section, String key)
	{
		try
		{
			return GetBooleanValue(section, key);
		}
		catch (NumberFormatException e)
		{
			// A missing or unreadable value reads as false, so a key absent from the file turns
			// the option off.
			return false;
		}
	}

	public void requireSection(String section) throws ControlFileException
	{
		if (GetSection(section) == null)
		{
			throw new ControlFileException("Missing section [" + section + "] in " + mFilename);
		}
	}

	public boolean requireBoolean(String section, String key) throws ControlFileException
	{
		try
		{
			return GetBooleanValue(section, key);
		}
		catch (NumberFormatException e)
		{
			throw new ControlFileException("Missing or invalid boolean " + key + " in [" + section + "] of " + mFilename, e);
		}
	}

	public double requireDouble(String section, String key) throws ControlFileException
	{
		try
		{
			return GetDoubleValue(section, key);
		}
		catch (NumberFormatException e)
		{
			throw new ControlFileException("Missing or invalid number " + key + " in [" + section + "] of " + mFilename, e);
		}
	}

	/**
	 * Renders the section for the log.
	 *
	 * @param section the section to render
	 * @param showValues whether the values are shown, or only the keys
	 */
	public String logString(String section, boolean showValues)
	{
		// The text starts with a newline so it can be appended to a log line. For example, section
		// "A" with one key "k" and no values gives "\n[A]\nk".
		StringBuilder text = new StringBuilder("\n[").append(section).append("]");
		Map<String, String> values = mSections.get(section);
		if (values != null)
		{
			for (Map.Entry<String, String> entry : values.entrySet())
			{
				text.append("\n").append(entry.getKey());
				if (showValues)
				{
					text.append(" = ").append(entry.getValue());
				}
			}
		}
		return text.toString();
	}
}
