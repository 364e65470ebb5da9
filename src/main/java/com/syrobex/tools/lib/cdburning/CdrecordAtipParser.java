/*
 * Reads cdrecord's text output with a set of regular-expression extractors and returns the
 * matches. parse runs the error-stream extractors on a pooled background thread while the caller's
 * thread runs the output extractors, then appends the error results to the output results. Each
 * extractor wraps one pattern and offers typed getters over its match groups. Several getters
 * return a default when their line never appeared.
 */
package com.syrobex.tools.lib.cdburning;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.syrobex.tools.lib.concurrent.CallableUtilities;

import java.io.Reader;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class CdrecordAtipParser
{

	/**
	 * Each call builds new extractor instances, so separate parses do not share match state. The
	 * three anonymous extractors read their first group as a long and return 0 when their line was
	 * not found.
	 */
	public static final ImmutableCollection getMediaFeatures()
	{
		return ImmutableList.of(new DriverFlags(), new SupportedModes(), new DvdBookType(), new ValueExtractor("phys start:\\s*(\\d*)")
				{
					public long getPhysStart()
					{
						if (!this.valueFound())
							return 0;
						return Long.parseLong(mMatcher.group(1));
					}
				}, new ValueExtractor("phys end:\\s*(\\d*)")
				{
					public long getPhysEnd()
					{
						if (!this.valueFound())
							return 0;
						return Long.parseLong(mMatcher.group(1));
					}
				}, new ValueExtractor("free blocks:\\s*(\\d*)")
				{
					public long getFreeBlocks()
					{
						if (!this.valueFound())
							return 0;
						return Long.parseLong(mMatcher.group(1));
					}
				}, new CdrIsErasable(), new MediaInfo());
	}

	/**
	 * Like the media features, a new list is built on every call.
	 */
	public static final ImmutableCollection getErrors()
	{
		return ImmutableList.of(new NotHasDisk());
	}

	public static final ImmutableSet DVD_RW_TYPES = ImmutableSet.of("DVD-RAM", "DVD-RW", "DVD+RW");
	public static final ImmutableSet DVD_R_TYPES = ImmutableSet.of("DVD-R", "DVD-R/DL", "DVD+R", "DVD+R/DL");

	/**
	 * Blocks in future.get() until the error reader has been read to its end. An exception thrown
	 * in the background task comes back here as an ExecutionException. The merged result always
	 * lists standard-output results before error-stream results.
	 */
	public static Vector parse(final Reader reader, final Reader errorReader) throws InterruptedException, ExecutionException
	{
		// The error stream is parsed in the background while the standard output is parsed here
		Future future = CallableUtilities.getUnderlyingThreadCache().submit(new Callable()
		{
			@Override
			public Vector call()
			{
				return ValueExtractor.parse(errorReader, getErrors());
			}
		});

		Vector temp = ValueExtractor.parse(reader, getMediaFeatures());

		// The cast is needed because the Future is raw.
		temp.addAll((Collection) future.get());
		return temp;
	}

	/**
	 * Collects the non-empty groups of a matched flag list.
	 */
	public static class Flags extends ValueExtractor
	{
		public Flags(String regExp)
		{
			super(regExp);
		}

		/**
		 * Keeps each captured group in order and drops groups that did not take part (null) or
		 * matched nothing. "Driver flags : MMC-3 BURNFREE" fills groups 1 and 2 and leaves the
		 * rest empty, so the result is {MMC-3, BURNFREE}. Repeated tokens collapse into one entry.
		 * valueFound is not checked here.
		 */
		public ImmutableSet get()
		{
			List l = Lists.newArrayList();
			int c = mMatcher.groupCount();
			for (int i = 1; i <= c; i++)
			{
				String s = mMatcher.group(i);
				if (s != null && s.length() > 0)
					l.add(s);
			}

			return ImmutableSet.copyOf(l);
		}
	}

	public static class DriverFlags extends Flags
	{
		public DriverFlags()
		{
			// Captures up to six space-separated tokens made of word characters, '-' or '|'.
			// Tokens after the sixth are not captured.
			super("^Driver flags\\s+:\\s?([-|\\w]*)?\\s?([-|\\w]*)?\\s?([-|\\w]*)?\\s?([-|\\w]*)?\\s?([-|\\w]*)?\\s?([-|\\w]*)?");
		}
	}

	public static class SupportedModes extends Flags
	{
		public SupportedModes()
		{
			// Same token rule as the driver flags, limited to five captured modes.
			super("^Supported modes:\\s?([-|\\w]*)?\\s?([-|\\w]*)?\\s?([-|\\w]*)?\\s?([-|\\w]*)?\\s?([-|\\w]*)?");
		}
	}

	public static class DvdBookType extends ValueExtractor
	{
		public DvdBookType()
		{
			// The first group is greedy, so it takes everything up to the last comma. "book type:
			// DVD-R, Version 5" gives the media type "DVD-R" and the version "Version 5".
			super("book type:\\s*(.*),\\s*(.*)");
		}

		public String getMediaType()
		{
			if (!this.valueFound())
				return "empty";
			return mMatcher.group(1);
		}

		public String getVersion()
		{
			if (!this.valueFound())
				return "EMPTY";
			return mMatcher.group(2);
		}
	}

	public static class CdrIsErasable extends ValueExtractor
	{
		public CdrIsErasable()
		{
			super("Disk Is (not )?erasable");
		}

		public boolean isErasable()
		{
			if (!this.valueFound())
				return false;
			// The optional "not " group only matches for non-erasable disks
			return mMatcher.group(1) == null;
		}
	}

	public static class MediaInfo extends ValueExtractor
	{
		public MediaInfo()
		{
			// The first pattern matches the column-title line and the second a data row, e.g. "
			// 2298496  2048  0x00  Unformated or Blank Media". Group 4 accepts whitespace, so the
			// format message can keep trailing spaces.
			super("^\\s+Capacity\\s+Blklen/Sparesz.\\s+Format-type\\s+Type\\s*", "^\\s+(\\d+)\\s+(\\d+)\\s+0x(\\w\\w)\\s+([\\w|\\s]*)");
		}

		public int getNumberOfBlocks()
		{
			return Integer.parseInt(mMatcher.group(1));
		}

		public int getBlockSize()
		{
			return Integer.parseInt(mMatcher.group(2));
		}

		/**
		 * The block count is widened to long before multiplying. 2298496 blocks × 2048 bytes =
		 * 4,707,319,808, which would overflow an int.
		 */
		public long getCapacity()
		{
			return (long) getNumberOfBlocks() * getBlockSize();
		}

		public int getFormatType()
		{
			// Group 3 is exactly two hex digits without the "0x" prefix, so "1A" gives 26.
			return Integer.parseInt(mMatcher.group(3), 16);
		}

		public String getFormatMessage()
		{
			return mMatcher.group(4);
		}

		public boolean isBlank()
		{
			return isBlank(getFormatMessage());
		}

		public boolean isFormatted()
		{
			return isFormatted(getFormatMessage());
		}

		/**
		 * Evaluates the message with a throwaway extractor. The result is true only when the
		 * evaluation reports FOUND, and the phrase must match exactly as written here.
		 */
		public static boolean isBlank(String formatMessage)
		{
			return new ValueExtractor("Unformated or Blank Media").evaluate(formatMessage) == EvalResult.FOUND;
		}

		public static boolean isFormatted(String formatMessage)
		{
			return new ValueExtractor("Formatted Media").evaluate(formatMessage) == EvalResult.FOUND;
		}
	}

	public static class NotHasDisk extends ValueExtractor
	{
		public NotHasDisk()
		{
			// Matches a line such as "cdrecord: No disk / Wrong disk!" on the error stream.
			super("cdrecord:\\s+No\\sdisk\\s+/\\s+Wrong disk!");
		}

		public boolean noDisk()
		{
			return valueFound();
		}
	}
}
