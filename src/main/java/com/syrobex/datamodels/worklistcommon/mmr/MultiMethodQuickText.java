/*
 * Immutable QuickText whose nine fields are set once by the constructor and only read afterwards.
 * Instances are usually made through MultiMethodQuickTextBuilder, which fills in defaults for
 * anything not set. isPrivate is worked out from the sharing scope rather than stored. toString
 * gives only the name, for short display, while toCompleteString prints every field. With no
 * equals or hashCode override, two instances are equal only when they are the same object.
 */
package com.syrobex.datamodels.worklistcommon.mmr;

/**
 *  quick text class for MMR
 *
 */
public class MultiMethodQuickText implements QuickText {
    private final NameSpace mNameSpace;
    private final String mId;
    private final String mName;
    private final String mContent;
    private final ContentType mContentType;
    private final String mOwner;
    private final SharingScope mSharingScope;
    private final String mRevisionId;
    private final String mDescription;

    /**
     * MultiMethodQuickText constructor
     * @param inNameSpace: quick text name space
     * @param inId: id
     * @param inName: name
     * @param inDescription: description
     * @param inContent: content
     * @param inContentType: content type
     * @param inOwner: owner
     * @param inSharingScope: sharing scope
     * @param inRevisionId: revision id
     */
    public MultiMethodQuickText(NameSpace inNameSpace, String inId, String inName, String inDescription,
            String inContent, ContentType inContentType, String inOwner, SharingScope inSharingScope,
            String inRevisionId) {
        // Values are stored as given with no null checks, so a null passed here comes back from
        // its getter.
        mNameSpace = inNameSpace;
        mId = inId;
        mName = inName;
        mDescription = inDescription;
        mContent = inContent;
        mContentType = inContentType;
        mOwner = inOwner;
        mSharingScope = inSharingScope;
        mRevisionId = inRevisionId;
    }

    @Override
    public NameSpace getNameSpace() {
        return mNameSpace;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getContent() {
        return mContent;
    }

    @Override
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

    @Override
    public String getDescription() {
        return mDescription;
    }

    @Override
    public boolean isPrivate() {
        // Compared by reference against SharingScope.PRIVATE; a null scope or any other scope
        // counts as not private.
        return mSharingScope == SharingScope.PRIVATE;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public String toString() {
        // Only the name, so two different texts with the same name print alike; a null name prints
        // as "null" when concatenated.
        return getName();
    }

    @Override
    public String toCompleteString() {
        // Lists all nine fields; the content can be long, so this suits debugging more than
        // display.
        return "MultiMethodQuickText [mNameSpace=" + mNameSpace + ", mId=" + mId + ", mName=" + mName + ", mContent="
                + mContent + ", mContentType=" + mContentType + ", mOwner=" + mOwner + ", mSharingScope="
                + mSharingScope + ", mRevisionId=" + mRevisionId + ", mDescription=" + mDescription + "]";
    }
}
