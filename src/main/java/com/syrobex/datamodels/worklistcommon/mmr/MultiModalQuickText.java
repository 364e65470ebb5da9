/*
 * Immutable, Serializable quick text whose name space and content type are fixed at MMODAL and CDS
 * rather than stored. The shorter constructors chain down to the six-argument one, filling in a
 * null owner, a null object id and a revision id of 0. isPrivate depends on the owner's type, and
 * getId gives the object id's string form. equals and hashCode cover the six stored fields, so
 * name space and content type never affect them.
 */
package com.syrobex.datamodels.worklistcommon.mmr;

import com.mmodal.cds.ObjectId;

import java.io.Serializable;

public class MultiModalQuickText implements Serializable, OwnedMultiModalEntity, QuickText {
    /**
     * Changing this value makes earlier serialized instances fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -4955588841609917568L;
    private final String mName;
    private final String mDescription;
    private final String mContent;
    private final Owner mOwner;
    private final ObjectId mObjectId;
    private final long mRevisionId;

    public MultiModalQuickText(String inName, String inDescription, String inContent, Owner inOwner, ObjectId inObjectId, long inRevisionId) {
        mName = inName;
        mDescription = inDescription;
        mContent = inContent;
        mOwner = inOwner;
        mObjectId = inObjectId;
        mRevisionId = inRevisionId;
    }

    public MultiModalQuickText(String inName, String inDescription, String inContent, Owner inOwner, ObjectId inObjectId) {
        // Without a revision the id is 0, which is also what the shorter constructors end up with.
        this(inName, inDescription, inContent, inOwner, inObjectId, 0L);
    }

    public MultiModalQuickText(String inName, String inDescription, String inContent, Owner inOwner) {
        this(inName, inDescription, inContent, inOwner, null);
    }

    public MultiModalQuickText(String inName, String inDescription, String inContent) {
        // With this constructor the owner and object id are null, so isPrivate is false and getId
        // is null.
        this(inName, inDescription, inContent, null);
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
    public String getDescription() {
        return mDescription;
    }

    public ObjectId getObjectId() {
        return mObjectId;
    }

    @Override
    public Owner getOwner() {
        return mOwner;
    }

    public long getRevisionId() {
        return mRevisionId;
    }

    @Override
    public NameSpace getNameSpace() {
        // Constant rather than a field, so every instance reports the same name space.
        return NameSpace.MMODAL;
    }

    @Override
    public ContentType getContentType() {
        // Constant, so every instance reports CDS regardless of what its content holds.
        return ContentType.CDS;
    }

    @Override
    public boolean isPrivate() {
        // A text with no owner counts as not private.
        if (mOwner == null) {
            return false;
        }
        // The constant is the receiver, so a null owner type is passed as an argument rather than
        // dereferenced, and only the AUTHOR owner type makes the text private.
        return OwnerType.AUTHOR.equals(mOwner.getOwnerType());
    }

    @Override
    public String toString() {
        return this.getName();
    }

    @Override
    public String toCompleteString() {
       // Output is one "label: value" per line, with the class name first and no trailing newline
       // after the revision id.
       StringBuilder builder = new StringBuilder();

       builder.append(MultiModalQuickText.class.getName()).append("\n");
       builder.append("name: ").append(mName).append("\n");
       builder.append("description: ").append(mDescription).append("\n");
       builder.append("content: ").append(mContent).append("\n");
       builder.append("objectId: ").append(mObjectId).append("\n");
       builder.append("owner: ").append(mOwner).append("\n");
       builder.append("revisionId: ").append(mRevisionId);

       return builder.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mContent == null) ? 0 : mContent.hashCode());
        result = prime * result + ((mDescription == null) ? 0 : mDescription.hashCode());
        result = prime * result + ((mName == null) ? 0 : mName.hashCode());
        result = prime * result + ((mObjectId == null) ? 0 : mObjectId.hashCode());
        result = prime * result + ((mOwner == null) ? 0 : mOwner.hashCode());
        // Folds the long into an int by XOR of its high and low halves; e.g. a revision of
        // 4294967296 (1L << 32) gives 4294967297, whose int cast is 1, while a revision of 0 adds
        // 0.
        result = prime * result + (int) (mRevisionId ^ (mRevisionId >>> 32));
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
        if (getClass() != obj.getClass()) {
            return false;
        }
        MultiModalQuickText other = (MultiModalQuickText) obj;
        if (mContent == null) {
            if (other.mContent != null) {
                return false;
            }
        } else if (!mContent.equals(other.mContent)) {
            return false;
        }
        if (mDescription == null) {
            if (other.mDescription != null) {
                return false;
            }
        } else if (!mDescription.equals(other.mDescription)) {
            return false;
        }
        if (mName == null) {
            if (other.mName != null) {
                return false;
            }
        } else if (!mName.equals(other.mName)) {
            return false;
        }
        if (mObjectId == null) {
            if (other.mObjectId != null) {
                return false;
            }
        } else if (!mObjectId.equals(other.mObjectId)) {
            return false;
        }
        if (mOwner == null) {
            if (other.mOwner != null) {
                return false;
            }
        } else if (!mOwner.equals(other.mOwner)) {
            return false;
        }
        // The revision id is a primitive long, so it is compared with != rather than equals.
        if (mRevisionId != other.mRevisionId) {
            return false;
        }
        return true;
    }

    @Override
    public String getId() {
        // Null when no object id was given; otherwise the id's string form, so two texts with
        // equal ObjectIds report the same id.
        return (mObjectId == null) ? null : mObjectId.toString();
    }

}
