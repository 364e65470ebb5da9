/*
 * Splits a caret-separated name into family, given, middle, prefix and suffix components, filled
 * in that order until the string runs out, and rebuilds a display form or a joined form from them.
 */
package com.garberex.dicom;

public class Person {
	public String familyName;
	public String givenName;
	public String middleName;
	public String prefix;
	public String suffix;
	private String originalValue;

	public Person(String s) {
		familyName = "";
		givenName = "";
		middleName = "";
		prefix = "";
		suffix = "";
		originalValue = s;

		// Drops one trailing space when the string is longer than one character.
		if (s.length() > 1 && s.endsWith(" ")) {
			s = s.substring(0, s.lastIndexOf(' '));
		}

		int i;
		if ((i = s.indexOf("^")) != -1) {
			// Only the family component is trimmed; with no caret at all, the whole string becomes
			// the family name.
			familyName = s.substring(0, i).trim();
		} else {
			familyName = s;
			return;
		}

		int j;
		if ((j = s.indexOf("^", i + 1)) != -1) {
			givenName = s.substring(i + 1, j);
		} else {
			givenName = s.substring(i + 1);
			return;
		}

		int k;
		if ((k = s.indexOf("^", j + 1)) != -1) {
			middleName = s.substring(j + 1, k);
		} else {
			middleName = s.substring(j + 1);
			return;
		}

		int l;
		if ((l = s.indexOf("^", k + 1)) != -1) {
			prefix = s.substring(k + 1, l);
		} else {
			prefix = s.substring(k + 1);
			return;
		}

		// The suffix takes the rest of the string, including any further carets; "A^B^C^D^E" gives
		// A, B, C, D and E, and toString then gives "D B C A, E".
		suffix = s.substring(l + 1);
	}

	public String toString() {
		String s = "";
		if (!prefix.equals("")) {
			s = s + prefix + " ";
		}
		if (!givenName.equals("")) {
			s = s + givenName + " ";
		}
		if (!middleName.equals("")) {
			s = s + middleName + " ";
		}
		s = s + familyName;
		if (!suffix.equals("")) {
			s = s + ", " + suffix;
		}
		return s;
	}

	public String toDICOMString() {
		return toDICOMString('^');
	}
	
	String toDICOMString(char separator) {
		
		// When Jdt.isKeepPN() is true, the constructor's argument is returned unchanged, ignoring
		// both the separator and any edits to the fields.
		if ( Jdt.isKeepPN() ) return originalValue;
	
			//  Remove trailing empty components.
			String s = familyName;
			// A separator is added only if a later component is non-empty, so family A with middle
			// C gives "A^^C".
			if (!givenName.equals("") || !middleName.equals("") || !prefix.equals("") || !suffix.equals("")) {
				s += separator + givenName;
			}
			if (!middleName.equals("") || !prefix.equals("") || !suffix.equals("")) {
				s += separator + middleName;
			}
			if (!prefix.equals("") || !suffix.equals("")) {
				s += separator + prefix;
			}
			if (!suffix.equals("")) {
				s += separator + suffix;
			}
			
			return s;
	
	}

}
