/*
 * Mutable builder for MultiModalQuickText. `from` seeds a builder with every field of an existing
 * quick text. Each setter overwrites one field and returns the same builder, so calls can be
 * chained. `build` creates a new MultiModalQuickText from whatever values are held at that moment,
 * so one builder can produce several objects as its fields change between calls.
 */
package com.syrobex.datamodels.worklistcommon.mmr;

import com.mmodal.cds.ObjectId;

public class MultiModalQuickTextBuilder implements QuickTextBuilder {
	private String mName;
	private String mDescription;
	private String mContent;
	private Owner mOwner;
	private ObjectId mObjectId;
	private long mRevisionId;

	private MultiModalQuickTextBuilder(String name, String description, String content, Owner owner, ObjectId objectId, long revisionId) {
		mName = name;
		mDescription = description;
		mContent = content;
		mOwner = owner;
		mObjectId = objectId;
		mRevisionId = revisionId;
	}

	public static MultiModalQuickTextBuilder from(MultiModalQuickText quickText) {
		// A null object id in the source stays null here.
		ObjectId objectId = null;
		if (quickText.getObjectId() != null) {
			// A new ObjectId is built from the root and extension, so the builder does not hold
			// the source quick text's ObjectId instance.
			objectId = new ObjectId(quickText.getObjectId().getRoot(), quickText.getObjectId().getExtension());
		}

		return new MultiModalQuickTextBuilder(quickText.getName(), quickText.getDescription(), quickText.getContent(),
				quickText.getOwner(), objectId, quickText.getRevisionId());
	}

	// Implements QuickTextBuilder
	@Override
	public MultiModalQuickText build() {
		return new MultiModalQuickText(mName, mDescription, mContent, mOwner, mObjectId, mRevisionId);
	}

	@Override
	public MultiModalQuickTextBuilder setName(String name) {
		mName = name;
		return this;
	}

	@Override
	public MultiModalQuickTextBuilder setDescription(String description) {
		mDescription = description;
		return this;
	}

	@Override
	public MultiModalQuickTextBuilder setContent(String content) {
		mContent = content;
		return this;
	}

	/**
	 * This setter and the two below are not declared by QuickTextBuilder, so callers must hold the
	 * concrete builder type to reach them.
	 */
	public MultiModalQuickTextBuilder setOwner(Owner owner) {
		mOwner = owner;
		return this;
	}

	public MultiModalQuickTextBuilder setObjectId(ObjectId objectId) {
		mObjectId = objectId;
		return this;
	}

	/**
	 * The revision id is passed to build exactly as set; changing name or content through this
	 * builder does not recompute it.
	 */
	public MultiModalQuickTextBuilder setRevisionId(long revisionId) {
		mRevisionId = revisionId;
		return this;
	}
}
