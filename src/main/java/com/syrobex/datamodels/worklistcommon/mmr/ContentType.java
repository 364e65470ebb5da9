/*
 * Enum-like type keyed by a string, with instances kept through EnumInstanceMap. fromString asks
 * EnumInstanceMap for an existing instance of this class with that string and only constructs one
 * when the lookup returns null. The constructor registers each new instance, so a later lookup for
 * the same string can return it. HTML and CDS are created this way during class initialization,
 * and equality depends only on the string.
 */
package com.syrobex.datamodels.worklistcommon.mmr;

import com.syrobex.tools.lib.EnumInstanceMap;

import java.io.Serializable;
import java.util.Map;

public class ContentType implements Serializable {

    /**
     * Built through fromString, so these constants take the same lookup-then-create path as any
     * value parsed later.
     */
    public static final ContentType HTML = fromString("html");
    public static final ContentType CDS = fromString("cds");

    private final String mContentTypeString;

    private ContentType(String inContentTypeString) {
        mContentTypeString = inContentTypeString;
        // Registration happens inside the constructor, so every instance reaches EnumInstanceMap
        // whichever path created it.
        EnumInstanceMap.register(mContentTypeString, this);
    }

    public String getContentTypeName() {
        return mContentTypeString;
    }

    @Override
    public String toString() {
        // The string form comes from EnumInstanceMap rather than straight from mContentTypeString.
        return EnumInstanceMap.toString(this);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes only the string, matching equals, so two instances built for "html" land in the
        // same bucket.
        result = prime * result + ((mContentTypeString == null) ? 0 : mContentTypeString.hashCode());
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
        ContentType other = (ContentType) obj;
        if (mContentTypeString == null) {
            if (other.mContentTypeString != null) {
                return false;
            }
        } else if (!mContentTypeString.equals(other.mContentTypeString)) {
            return false;
        }
        return true;
    }

    public static ContentType fromString(String inContentTypeString) {
        // A null result means nothing is registered for this class and string yet; that is the
        // only case that creates and registers a new instance.
        ContentType result = (ContentType)EnumInstanceMap.lookup(ContentType.class, inContentTypeString);
        if (result == null) {
            result = new ContentType(inContentTypeString);
        }
        return result;
    }

    public static Map getValues() {
        // Returns the raw Map that EnumInstanceMap keeps for this class.
        return EnumInstanceMap.getInstanceMap(ContentType.class);
    }

}
