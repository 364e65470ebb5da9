/*
 * Defines the extractors for cdrecord's media-info output: drive vendor, model and revision,
 * mounted media class and type, the track table, disk status and remaining writable size. The list
 * is one static instance, so every user shares the same extractor objects and their match state.
 */
package com.syrobex.tools.lib.cdburning;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;

public class CdrecordMediaInfoParser
{
	/**
	 * Both anonymous extractors capture a single non-whitespace token. The class defaults to ""
	 * and the writable size to 0 when the line is missing. A non-numeric size token makes
	 * Integer.parseInt throw.
	 */
	public static final ImmutableCollection MEDIA_FEATURES = ImmutableList.of(new VendorInfo(), new Identifikation(), new Revision(), new ValueExtractor("Mounted media class:\\s*([^\\s]+)\\s?")
			{
				public String getMediaClass()
				{
					if (!this.valueFound())
						return "";
					return mMatcher.group(1);
				}
			}, new MediaType(), new MediaInfo(), new DiskStatus(), new ValueExtractor("Remaining writable size:\\s*([^\\s]+)\\s?")
			{
				public int getWritableSize()
				{
					if (!this.valueFound())
						return 0;
					return Integer.parseInt(mMatcher.group(1));
				}
			});

	public static class VendorInfo extends ValueExtractor
	{
		public VendorInfo()
		{
			// The greedy group takes the text between the first and the last quote on the line.
			super("Vendor_info\\s+:\\s+'(.*)'");
		}

		public String getVendorInfo()
		{
			if (!valueFound())
				return "Unknown vendor";
			return mMatcher.group(1);
		}
	}

	public static class Identifikation extends ValueExtractor
	{
		public Identifikation()
		{
			super("Identifikation\\s+:\\s+'(.*)'");
		}

		public String getIdentifikation()
		{
			if (!this.valueFound())
				return "Unknown model";
			return mMatcher.group(1);
		}
	}

	public static class Revision extends ValueExtractor
	{
		public Revision()
		{
			super("Revision\\s+:\\s+'(.*)'");
		}

		public String getRevision()
		{
			if (!this.valueFound())
				return "Unknown revision";
			return mMatcher.group(1);
		}
	}

	public static class MediaType extends ValueExtractor
	{
		public MediaType()
		{
			super("Mounted media type:\\s*([^\\s]+)\\s?");
		}

		public String getMediaType()
		{
			if (!this.valueFound())
				return "empty";
			return mMatcher.group(1);
		}
	}

	public static class MediaInfo extends ValueExtractor
	{
		public MediaInfo()
		{
			// The row pattern reads six columns: group 3 is the track type and group 6 the size in
			// blocks. A row "  1  1 Blank  0  2298495  2298496" gives 2298496 blocks, so the
			// capacity is 2298496 × 2048 = 4,707,319,808 bytes.
			super("^Track\\s+Sess\\sType\\s+Start\\sAddr\\s+End\\sAddr\\s+Size", "^\\s+(\\d+)\\s+(\\d+)\\s+(\\w+)\\s+(\\d+)\\s+(\\d+)\\s+(\\d+)", 1);
		}

		public int getNumberOfBlocks()
		{
			if (!this.valueFound())
				return 0;
			return Integer.parseInt(mMatcher.group(6));
		}

		public int getBlockSize()
		{
			// Capacity always uses 2048-byte blocks, whatever the media.
			return 2048;
		}

		public long getCapacity()
		{
			return (long) getNumberOfBlocks() * getBlockSize();
		}

		public boolean isBlank()
		{
			// The type comparisons are exact and case-sensitive: only "Blank" counts as blank, and
			// only "Data" counts as formatted.
			return this.valueFound() && mMatcher.group(3).equals("Blank");
		}

		public boolean isFormatted()
		{
			return this.valueFound() && mMatcher.group(3).equals("Data");
		}
	}

	public static class DiskStatus extends ValueExtractor
	{
		public DiskStatus()
		{
			super("disk status:\\s*([^\\s]+)\\s?");
		}

		public String getDiskStatus()
		{
			if (!this.valueFound())
				return "";
			return mMatcher.group(1);
		}

		public boolean isBlank()
		{
			// A missing status line yields "", so the disk is blank only when the status reads
			// exactly "empty".
			return getDiskStatus().equals("empty");
		}
	}
}
