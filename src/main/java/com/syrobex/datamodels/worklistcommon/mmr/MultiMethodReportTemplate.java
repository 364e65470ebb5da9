/*
 * Immutable report template whose nine fields are set once by the constructor, usually through
 * MultiMethodReportTemplateBuilder. Unlike MultiMethodQuickText, it defines value equality: equals
 * and hashCode both cover all nine fields, so templates can serve as set members or map keys, as
 * MultiMethodReportTemplateUtils does with a Set of them. Two templates differing in any single
 * field, including revision id or owner, are unequal. The two public static strings give a default
 * template name and a default document model id for callers.
 */
package com.syrobex.datamodels.worklistcommon.mmr;

public class MultiMethodReportTemplate {

    public static String DEFAULT_TRANSCRIPTION_TEMPLATE_NAME = "SyrobexDefaultTemplate";
    public static String DEFAULT_DOCUMENT_MODEL_ID = "Default Document Model";

    private final NameSpace mNameSpace;
    private final String mTemplateId;
    private final String mName;
    private final String mContent;
    private final ContentType mContentType;
    private final String mOwner;
    private final SharingScope mSharingScope;
    private final String mRevisionId;
    private final String mDocumentModelId;

    public MultiMethodReportTemplate(NameSpace inNameSpace, String inTemplateId, String inName, String inContent, ContentType inContentType,
            String inOwner, SharingScope inSharingScope, String inRevisionId, String inDocumentModelId) {
        // Calls Object's constructor; the fields below are then assigned exactly as passed, with
        // no null checks.
        super();
        mNameSpace = inNameSpace;
        mTemplateId = inTemplateId;
        mName = inName;
        mContent = inContent;
        mContentType = inContentType;
        mOwner = inOwner;
        mSharingScope = inSharingScope;
        mRevisionId = inRevisionId;
        mDocumentModelId = inDocumentModelId;
    }

    public NameSpace getNameSpace() {
        return mNameSpace;
    }

    public String getTemplateId() {
        return mTemplateId;
    }

    public String getName() {
        return mName;
    }

    public String getContent() {
        return mContent;
    }

    public ContentType getContentType() {
        return mContentType;
    }

    public String getOwner() {
        return mOwner;
    }

    public SharingScope getSharingScope() {
        return mSharingScope;
    }

    public String getRevisionId() {
        return mRevisionId;
    }

    public String getDocumentModelId() {
        return mDocumentModelId;
    }

    /**
     * Fields are folded in alphabetical order, each as result = 31 * result + hash with null
     * adding 0; with only mContent set to a string whose hash is h and the rest null, the first
     * step gives 31 + h, and each later step multiplies by 31 with int overflow. Any field added
     * here must also be added to equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mContent == null) ? 0 : mContent.hashCode());
        result = prime * result + ((mContentType == null) ? 0 : mContentType.hashCode());
        result = prime * result + ((mDocumentModelId == null) ? 0 : mDocumentModelId.hashCode());
        result = prime * result + ((mName == null) ? 0 : mName.hashCode());
        result = prime * result + ((mNameSpace == null) ? 0 : mNameSpace.hashCode());
        result = prime * result + ((mOwner == null) ? 0 : mOwner.hashCode());
        result = prime * result + ((mRevisionId == null) ? 0 : mRevisionId.hashCode());
        result = prime * result + ((mSharingScope == null) ? 0 : mSharingScope.hashCode());
        result = prime * result + ((mTemplateId == null) ? 0 : mTemplateId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The class check rather than instanceof means a subclass instance never equals a plain
        // template.
        if (getClass() != obj.getClass()) {
            return false;
        }
        MultiMethodReportTemplate other = (MultiMethodReportTemplate) obj;
        if (mContent == null) {
            if (other.mContent != null) {
                return false;
            }
        } else if (!mContent.equals(other.mContent)) {
            return false;
        }
        // Uses ContentType.equals, which compares the type strings, so two separate ContentType
        // objects for "html" still match.
        if (mContentType == null) {
            if (other.mContentType != null) {
                return false;
            }
        } else if (!mContentType.equals(other.mContentType)) {
            return false;
        }
        if (mDocumentModelId == null) {
            if (other.mDocumentModelId != null) {
                return false;
            }
        } else if (!mDocumentModelId.equals(other.mDocumentModelId)) {
            return false;
        }
        if (mName == null) {
            if (other.mName != null) {
                return false;
            }
        } else if (!mName.equals(other.mName)) {
            return false;
        }
        // Name-space equality is whatever NameSpace.equals defines.
        if (mNameSpace == null) {
            if (other.mNameSpace != null) {
                return false;
            }
        } else if (!mNameSpace.equals(other.mNameSpace)) {
            return false;
        }
        if (mOwner == null) {
            if (other.mOwner != null) {
                return false;
            }
        } else if (!mOwner.equals(other.mOwner)) {
            return false;
        }
        if (mRevisionId == null) {
            if (other.mRevisionId != null) {
                return false;
            }
        } else if (!mRevisionId.equals(other.mRevisionId)) {
            return false;
        }
        // Sharing scope goes through equals here, whereas MultiMethodQuickText.isPrivate compares
        // scopes by reference.
        if (mSharingScope == null) {
            if (other.mSharingScope != null) {
                return false;
            }
        } else if (!mSharingScope.equals(other.mSharingScope)) {
            return false;
        }
        if (mTemplateId == null) {
            if (other.mTemplateId != null) {
                return false;
            }
        } else if (!mTemplateId.equals(other.mTemplateId)) {
            return false;
        }
        // Reached only when all nine fields match, with null matching only null.
        return true;
    }

    /**
     * The output is labelled "MultiMethodQuickText" and shows the template id under mId, so
     * anything that reads this text must expect those labels.
     */
    public String toCompleteString() {
        return "MultiMethodQuickText [mNameSpace=" + mNameSpace + ", mId=" + mTemplateId + ", mName=" + mName + ", mContent="
                + mContent + ", mContentType=" + mContentType + ", mOwner=" + mOwner + ", mSharingScope="
                + mSharingScope + ", mRevisionId=" + mRevisionId + ", mDocumentModelId=" + mDocumentModelId + "]";
    }

}
