/*
 * Mutable builder for MultiMethodQuickText that starts from defaults and lets each field be
 * overridden through chained setters. build hands the current state to the constructor and does
 * not reset it, so one builder can produce several texts, each reflecting the fields at the time
 * of the call. from starts a builder pre-filled from an existing text, the usual route to a
 * changed copy of an immutable instance. Setters do no checks, so nulls pass straight into the
 * built object.
 */
package com.syrobex.datamodels.worklistcommon.mmr;

/**
 *  Builder for MultiMethodQuickText
 *
 */
public class MultiMethodQuickTextBuilder implements QuickTextBuilder {
    private NameSpace mNameSpace;
    private ContentType mContentType;
    private String mId;
    private String mName;
    private String mDescription;
    private String mContent;
    private String mOwner;
    private SharingScope mSharingScope;
    private String mRevisionId;

    /**
     * With no setters called, build gives an HTML, PRIVATE text in the SYROBEX name space with
     * empty name, description, content and owner.
     */
    public MultiMethodQuickTextBuilder() {
        mNameSpace = NameSpace.SYROBEX;
        mContentType = ContentType.HTML;
        // Id and revision id default to null rather than an empty string, so a freshly built text
        // returns null from getId.
        mId = null;
        mRevisionId = null;
        mSharingScope = SharingScope.PRIVATE;
        mName = "";
        mDescription = "";
        mContent = "";
        mOwner = "";
    }

    /**
     * Copies all nine fields, so build() on the result gives a text with the same values as the
     * source; each setter touches one field, so the call order does not matter.
     */
    public static MultiMethodQuickTextBuilder from(MultiMethodQuickText inText) {
        return new MultiMethodQuickTextBuilder().setId(inText.getId())
                                                .setNameSpace(inText.getNameSpace())
                                                .setContentType(inText.getContentType())
                                                .setSharingScope(inText.getSharingScope())
                                                .setName(inText.getName())
                                                .setDescription(inText.getDescription())
                                                .setContent(inText.getContent())
                                                .setOwner(inText.getOwner())
                                                .setRevisionId(inText.getRevisionId());
    }

    @Override
    public MultiMethodQuickText build() {
        // Arguments must follow the constructor's order, with description before content; both are
        // Strings, so swapping them would still compile.
        return new MultiMethodQuickText(mNameSpace,
                                        mId,
                                        mName,
                                        mDescription,
                                        mContent,
                                        mContentType,
                                        mOwner,
                                        mSharingScope,
                                        mRevisionId);
    }

    public MultiMethodQuickTextBuilder setNameSpace(NameSpace inNameSpace) {
        mNameSpace = inNameSpace;
        return this;
    }

    @Override
    public MultiMethodQuickTextBuilder setName(String inName) {
        mName = inName;
        return this;
    }

    @Override
    public MultiMethodQuickTextBuilder setContent(String inContent) {
        mContent = inContent;
        return this;
    }

    public MultiMethodQuickTextBuilder setContentType(ContentType inContentType) {
        mContentType = inContentType;
        return this;
    }

    /**
     * Stores the single owner string as given.
     */
    public MultiMethodQuickTextBuilder setOwner(String inOwners) {
        mOwner = inOwners;
        return this;
    }

    public MultiMethodQuickTextBuilder setSharingScope(SharingScope inSharingScope) {
        mSharingScope = inSharingScope;
        return this;
    }

    public MultiMethodQuickTextBuilder setRevisionId(String inRevisionId) {
        mRevisionId = inRevisionId;
        return this;
    }

    public MultiMethodQuickTextBuilder setId(String inId) {
        mId = inId;
        return this;
    }

    @Override
    public MultiMethodQuickTextBuilder setDescription(String inDescription) {
        mDescription = inDescription;
        return this;
    }
}
