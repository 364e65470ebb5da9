package com.garberex.dicom;

import com.garberex.tool.StringTool;

/**
 * Entry in a UID dictionary.
 */
public class UIDEntry {

	/**
	 * Constant for entries that truely specify an SOP Class.
	 */
	public static final int SOPClass = 1;

	/**
	 * Constant for well-known instances of SOP Classes.
	 */
	public static final int WellknownSOPInstance = 2;

	/**
	 * Constant for entries that truely specify a Transfer Syntax.
	 */
	public static final int TransferSyntax = 3;

	/**
	 * Constant for Meta SOP Classes.
	 */
	public static final int MetaSOPClass = 4;

	/**
	 * Constant for Application Context Names.
	 */
	public static final int ApplicationContextName = 5;

	/**
	 * Constant for Coding Schemes.
	 */
	public static final int CodingScheme = 6;

	/**
	 * Entries built here never count as storage SOP classes. Only the package-private constructor
	 * or setStorageSOPClass can set that flag.
	 */
	public UIDEntry(int c, String v, String n, String s, int t) {
		constant = c;
		value = v;
		name = n;
		shortname = s;
		type = t;
		storageSOPClass = false;
	}

	/**
	 * For SOP class entries: the type is fixed to SOPClass, and the storage flag comes from sSC.
	 */
	UIDEntry(int c, String v, String n, String s, boolean sSC) {
		constant = c;
		value = v;
		name = n;
		shortname = s;
		type = UIDEntry.SOPClass;
		storageSOPClass = sSC;
	}

	/**
	 * Returns the constant of the entry.
	 * 
	 * @return the constant of the entry.
	 */
	public int getConstant() {
		return constant;
	}

	/**
	 * Returns the value of the entry.
	 * 
	 * @return the value of the entry.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Returns the official name of the entry.
	 * 
	 * @return the official name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the short name of the entry.
	 * 
	 * @return the short name.
	 */
	public String getShortName() {
		return shortname;
	}

	/**
	 * Returns the type of the entry.
	 * 
	 * @return the type of the entry, {@link #SOPClass},
	 *         {@link #WellknownSOPInstance}, {@link #TransferSyntax},
	 *         {@link #CodingScheme}, {@link #ApplicationContextName} or
	 *         {@link #MetaSOPClass}.
	 */
	public int getType() {
		return type;
	}

	/**
	 * Compares this UIDEntry-object with another.
	 * 
	 * @return {@code false} if the object is not a UIDEntry-object; {@code true} if the
	 *         internal constant of both entries are equal.
	 * @param obj the object to compare.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof UIDEntry)) {
			return false;
		} else {
			// Only the constant is compared; value, names and type are ignored.
			return constant == ((UIDEntry) obj).constant;
		}
	}

	/**
	 * Returns the value of the entry.
	 * 
	 * @return the value of the entry.
	 */
	public String toString() {
		// Gives the UID value alone; toLongString adds the names.
		return value;
	}

	/**
	 * Returns a long string which include the value, the short name, and the
	 * long name of the entry.
	 * 
	 * @return long string.
	 */
	public String toLongString() {
		// Concatenates value, short name and name, each passed through StringTool.fstr with widths
		// 30, 6 and 40.
		return StringTool.fstr(value, 30) + StringTool.fstr(shortname, 6)
				+ StringTool.fstr(name, 40);
	}

	void setStorageSOPClass(boolean b) {
		storageSOPClass = b;
	}

	boolean isStorageSOPClass() {
		return storageSOPClass;
	}

	private int constant;

	private String value;

	private String name;

	private String shortname;

	private int type;

	/**
	 * Defaults to false, and both constructors assign it again.
	 */
	private boolean storageSOPClass = false;
}
