/*
 * Holds a coded concept as an immutable value: a code value, a coding scheme designator and
 * version, and seven optional context fields that the short constructor leaves null. The nested
 * enum maps the context group extension flag to and from its DICOM text. equals and hashCode both
 * cover all ten fields with null-safe comparisons, so two instances match only when every field
 * matches, and instances can serve as hash keys.
 */
package com.syrobex.lib.imaging;

public final class CodeSequenceMacro {

    /**
     * Only Y and N exist, and each constant's DICOM text equals its name.
     */
    public enum ContextGroupExtensionFlag {
        Y("Y"), N("N");

        private final String mDicomValue;
        ContextGroupExtensionFlag(String value) {
            mDicomValue = value;
        }

        public String getDicomValue() {
            return mDicomValue;
        }

        /**
         * Returns the DICOM text, so string concatenation and printing show Y or N.
         */
        @Override
        public String toString() {
            return getDicomValue();
        }

        /**
         * Returns null both for null input and for text that matches no constant, so the result
         * alone cannot tell the two apart. Matching uses equals and is case-sensitive, so "y" or "
         * Y" yields null.
         */
        public static ContextGroupExtensionFlag parseDicomValue(String dicomValue) {
            if (dicomValue == null) {
                return null;
            }
            ContextGroupExtensionFlag[] values = values();
            for (int i = 0; i < values.length; i++) {
                if (values[i].getDicomValue().equals(dicomValue)) {
                    return values[i];
                }
            }

            return null;
        }
    }

    private final String mCodeValue;
    private final String mCodingSchemeDesignator;
    private final String mCodingSchemeVersion;
    private final String mCodeMeaning;
    private final String mMappingResource;
    private final String mContextGroupVersion;
    private final String mContextGroupLocalVersion;
    /**
     * May be null; equals and hashCode treat null as a value of its own.
     */
    private final ContextGroupExtensionFlag mContextGroupExtensionFlag;
    private final String mContextGroupExtensionCreatorUid;
    private final String mContextIdentifier;

    /**
     * Passes null for the seven optional fields, so an instance built here equals one from the
     * long constructor only when all of that one's optional fields are null too.
     */
    public CodeSequenceMacro(String codeValue, String codingSchemeDesignator, String codingSchemeVersion) {
        this(codeValue, codingSchemeDesignator, codingSchemeVersion,
                null, null, null, null, null, null, null);
    }

    /**
     * Arguments are stored as given and none is checked, so any field, the code value included,
     * may be null.
     */
    public CodeSequenceMacro(String codeValue, String codingSchemeDesignator, String codingSchemeVersion,
            String codeMeaning, String mappingResource, String contextGroupVersion, String contextGroupLocalVersion,
            ContextGroupExtensionFlag contextGroupExtensionFlag, String contextGroupExtensionCreatorUid,
            String contextIdentifier) {
        mCodeValue = codeValue;
        mCodingSchemeDesignator = codingSchemeDesignator;
        mCodingSchemeVersion = codingSchemeVersion;
        mCodeMeaning = codeMeaning;
        mMappingResource = mappingResource;
        mContextGroupVersion = contextGroupVersion;
        mContextGroupLocalVersion = contextGroupLocalVersion;
        mContextGroupExtensionFlag = contextGroupExtensionFlag;
        mContextGroupExtensionCreatorUid = contextGroupExtensionCreatorUid;
        mContextIdentifier = contextIdentifier;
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

    public String getCodeMeaning() {
        return mCodeMeaning;
    }

    public String getMappingResource() {
        return mMappingResource;
    }

    public String getContextGroupVersion() {
        return mContextGroupVersion;
    }

    public String getContextGroupLocalVersion() {
        return mContextGroupLocalVersion;
    }

    public ContextGroupExtensionFlag getContextGroupExtensionFlag() {
        return mContextGroupExtensionFlag;
    }

    public String getContextGroupExtensionCreatorUid() {
        return mContextGroupExtensionCreatorUid;
    }

    public String getContextIdentifier() {
        return mContextIdentifier;
    }

    /**
     * Starts at 1 and, for each field in turn, multiplies by 31 and adds the field's hash, or 0
     * for null. With code meaning null and code value "A" (hash 65), the running value is 31 after
     * the first step and 31 * 31 + 65 = 1026 after the second; int overflow in later steps wraps
     * silently.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mCodeMeaning == null) ? 0 : mCodeMeaning.hashCode());
        result = prime * result + ((mCodeValue == null) ? 0 : mCodeValue.hashCode());
        result = prime * result + ((mCodingSchemeDesignator == null) ? 0 : mCodingSchemeDesignator.hashCode());
        result = prime * result + ((mCodingSchemeVersion == null) ? 0 : mCodingSchemeVersion.hashCode());
        result = prime * result + ((mContextGroupExtensionCreatorUid == null) ? 0 : mContextGroupExtensionCreatorUid.hashCode());
        // Enum hashCode is identity-based, so when the flag is set this value can differ between
        // JVM runs, though it stays the same within one run.
        result = prime * result + ((mContextGroupExtensionFlag == null) ? 0 : mContextGroupExtensionFlag.hashCode());
        result = prime * result + ((mContextGroupLocalVersion == null) ? 0 : mContextGroupLocalVersion.hashCode());
        result = prime * result + ((mContextGroupVersion == null) ? 0 : mContextGroupVersion.hashCode());
        result = prime * result + ((mContextIdentifier == null) ? 0 : mContextIdentifier.hashCode());
        result = prime * result + ((mMappingResource == null) ? 0 : mMappingResource.hashCode());
        return result;
    }

    /**
     * Compares the same ten fields that hashCode combines, so equal instances always have equal
     * hashes.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The class is final, so this exact-class test accepts the same objects an instanceof test
        // would.
        if (getClass() != obj.getClass())
            return false;
        final CodeSequenceMacro other = (CodeSequenceMacro) obj;
        // Each field check follows one pattern: two nulls match, a single null fails, and
        // otherwise equals decides; the first mismatch returns false.
        if (mCodeMeaning == null) {
            if (other.mCodeMeaning != null)
                return false;
        } else if (!mCodeMeaning.equals(other.mCodeMeaning))
            return false;
        if (mCodeValue == null) {
            if (other.mCodeValue != null)
                return false;
        } else if (!mCodeValue.equals(other.mCodeValue))
            return false;
        if (mCodingSchemeDesignator == null) {
            if (other.mCodingSchemeDesignator != null)
                return false;
        } else if (!mCodingSchemeDesignator.equals(other.mCodingSchemeDesignator))
            return false;
        if (mCodingSchemeVersion == null) {
            if (other.mCodingSchemeVersion != null)
                return false;
        } else if (!mCodingSchemeVersion.equals(other.mCodingSchemeVersion))
            return false;
        if (mContextGroupExtensionCreatorUid == null) {
            if (other.mContextGroupExtensionCreatorUid != null)
                return false;
        } else if (!mContextGroupExtensionCreatorUid.equals(other.mContextGroupExtensionCreatorUid))
            return false;
        // Enum constants are singletons, so this equals comes down to identity.
        if (mContextGroupExtensionFlag == null) {
            if (other.mContextGroupExtensionFlag != null)
                return false;
        } else if (!mContextGroupExtensionFlag.equals(other.mContextGroupExtensionFlag))
            return false;
        if (mContextGroupLocalVersion == null) {
            if (other.mContextGroupLocalVersion != null)
                return false;
        } else if (!mContextGroupLocalVersion.equals(other.mContextGroupLocalVersion))
            return false;
        if (mContextGroupVersion == null) {
            if (other.mContextGroupVersion != null)
                return false;
        } else if (!mContextGroupVersion.equals(other.mContextGroupVersion))
            return false;
        if (mContextIdentifier == null) {
            if (other.mContextIdentifier != null)
                return false;
        } else if (!mContextIdentifier.equals(other.mContextIdentifier))
            return false;
        if (mMappingResource == null) {
            if (other.mMappingResource != null)
                return false;
        } else if (!mMappingResource.equals(other.mMappingResource))
            return false;
        // Reached only when all ten fields matched.
        return true;
    }
}
