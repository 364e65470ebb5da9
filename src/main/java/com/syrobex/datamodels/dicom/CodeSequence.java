/*
 * Represents coded entries (value, meaning, coding scheme designator, optional scheme version) as
 * shared instances held in one static registry keyed by code value. Construction checks field
 * widths and then registers the instance, rejecting a value already present. The public lookup
 * returns the registered instance for a value or creates and registers a new one. Aliases add
 * extra keys for an existing instance, and asDicomObject renders an instance as a DicomObject.
 */
package com.syrobex.datamodels.dicom;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;

import java.util.HashMap;
import java.util.Map;

public class CodeSequence {
    private final String mCodeValue;
    private final String mCodeMeaning;
    private final String mCodingSchemeDesignator;
    private final String mCodingSchemeVersion;

    private CodeSequence(String aCodeValue, String aCodeMeaning,
            String aCodingSchemeDesignator, String aCodingSchemeVersion) {
        mCodeValue = aCodeValue;
        mCodeMeaning = aCodeMeaning;
        mCodingSchemeDesignator = aCodingSchemeDesignator;
        mCodingSchemeVersion = aCodingSchemeVersion;
        checkLengths();

        register(this);
    }

    /**
     * The limit is 64 characters for the meaning and 16 for each other field. Null counts as
     * length 0, so absent fields pass.
     */
    private void checkLengths()
    {
        boolean tooLong =
            length(mCodeValue) > 16 ||
            length(mCodeMeaning) > 64 ||
            length(mCodingSchemeDesignator) > 16 ||
            length(mCodingSchemeVersion) > 16;

        if (tooLong) {
            throw new IllegalArgumentException(
                    "One of the fields is too wide " + this);
        }
    }

    private int length(String aValue)
    {
        return (aValue == null) ? 0 : aValue.length();
    }

    public String getCodeMeaning() {
        return mCodeMeaning;
    }

    public String getCodeValue() {
        return mCodeValue;
    }

    public String getCodingSchemeDesignator() {
        return mCodingSchemeDesignator;
    }

    public String getCodingSchemeVersion() {
        return mCodingSchemeVersion;
    }

    /**
     * The version is set only when present, so codes created through the three-argument lookup
     * carry no version element.
     */
    public DicomObject asDicomObject()
    throws DicomException
    {
        DicomObject object = new DicomObject();
        object.set(91, mCodeValue);
        object.set(93, mCodeMeaning);
        object.set(92, mCodingSchemeDesignator);
        if (mCodingSchemeVersion != null) {
            object.set(1337, mCodingSchemeVersion);
        }

        return object;
    }

    @Override
    public String toString()
    {
        return mCodeMeaning + " (" + mCodeValue + ", " +
            mCodingSchemeDesignator +
            (mCodingSchemeVersion != null ? ", " + mCodingSchemeVersion : "") +
            ")";
    }

    public static CodeSequence lookup(
            String aCodeValue,
            String aCodeMeaning,
            String aCodingSchemeDesignator)
    {
        return lookup(aCodeValue, aCodeMeaning, aCodingSchemeDesignator, null);
    }

    /**
     * An existing entry for aCodeValue is returned as is, even when the meaning, designator or
     * version passed here differ. Synchronizing keeps two callers of this method from both missing
     * the lookup and the second constructor then failing on the duplicate value.
     */
    public synchronized static CodeSequence lookup(
            String aCodeValue,
            String aCodeMeaning,
            String aCodingSchemeDesignator,
            String aCodingSchemeVersion)
    {
        CodeSequence code = lookup(aCodeValue);
        if (code != null) {
            return code;
        }

        return new CodeSequence(aCodeValue, aCodeMeaning,
                aCodingSchemeDesignator, aCodingSchemeVersion);
    }

    /**
     * The alias becomes another key for the same instance, so lookup and codeExists treat it like
     * a code value. An alias equal to an existing key throws IllegalArgumentException.
     */
    public static void registerAlias(CodeSequence aCodeSequence, String aAlias)
    {
        register(aAlias, aCodeSequence);
    }

    private static final Map mCodesByValue = new HashMap();

    private static void register(CodeSequence aCodeSequence)
    {
        register(aCodeSequence.getCodeValue(), aCodeSequence);
    }

    private static void register(String aCodeValue, CodeSequence aCodeSequence)
    {
        if (mCodesByValue.containsKey(aCodeValue)) {
            throw new IllegalArgumentException(
                "Cannot register codes with the same value:  adding " +
                aCodeValue + ", but " + mCodesByValue.get(aCodeValue) +
                " already exists");
        }

        mCodesByValue.put(aCodeValue, aCodeSequence);
    }

    private static CodeSequence lookup(String aCodeValue)
    {
        return (CodeSequence) mCodesByValue.get(aCodeValue);
    }

    public static boolean codeExists(String aCodeValue)
    {
        return mCodesByValue.containsKey(aCodeValue);
    }
}
